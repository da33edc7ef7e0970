placeholder stream cctv3
