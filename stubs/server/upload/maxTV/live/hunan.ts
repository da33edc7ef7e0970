placeholder stream hunan
