/*
 * Empty marker; the type itself is the entire message it carries.
 */
package com.file.fileManage.event;

public class RefreshFileViewEvent {
}
