/*
 * Event types posted on EventBus between the compress, waiting-list and image screens. Each one
 * carries only public fields, which the sender fills in and the subscriber reads. The two data
 * fields are typed Object, so a subscriber must cast them to the type noted on each class.
 * FinishActivityMessageEvent carries nothing: its type alone is the message.
 */
package com.file.fileManage.utils;

import com.file.fileManage.fileHelper.FileInfoSection;

import java.util.ArrayList;
import java.util.List;

/**
 * 压缩相关的EventBus事件
 */
public class CompressMessageEvent {

    /**
     * 待压缩的文件路径(String[]) -> CompressSettingActivity
     */
    public static class TransactionDataMessageEvent {
        public Object data;
    }

    /**
     * 待压缩的文件路径(List<String>) -> WaitCompressActivity
     */
    public static class WaitTransactionDataMessageEvent {
        public Object data;
    }

    /**
     * 已删除的文件 -> ImageActivity
     */
    public static class DeleteFileMessageEvent {
        public List<FileInfoSection> fileList;
    }

    /**
     * 从待压缩列表中移除的文件 -> CompressSettingActivity
     */
    public static class DeleteWaitCompressFileMessageEvent {
        public ArrayList<String> deleteList;
        public boolean isClear;
    }

    public static class FinishActivityMessageEvent {
    }
}
