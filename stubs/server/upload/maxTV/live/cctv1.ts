placeholder stream cctv1
