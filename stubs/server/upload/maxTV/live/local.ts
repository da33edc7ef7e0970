placeholder stream local
