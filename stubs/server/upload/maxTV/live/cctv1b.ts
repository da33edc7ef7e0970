placeholder stream cctv1b
