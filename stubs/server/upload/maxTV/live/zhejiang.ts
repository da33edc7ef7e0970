placeholder stream zhejiang
