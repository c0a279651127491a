package com.file.fileManage.net.net.constants;

/**
 * Paid features of the VIP service.
 */
public enum FeatureEnum {
    ZIP
}
