placeholder stream cctv2
