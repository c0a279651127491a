/*
 * LitePal-persisted single flag; as a boolean field it starts false on a new row.
 */
package com.file.fileManage.dao;

import org.litepal.crud.LitePalSupport;

/**
 * 非VIP用户是否已用过一次免费压缩
 */
public class UnVipBean extends LitePalSupport {

    private boolean hasCompress;

    public boolean isHasCompress() {
        return hasCompress;
    }

    public void setHasCompress(boolean hasCompress) {
        this.hasCompress = hasCompress;
    }
}
