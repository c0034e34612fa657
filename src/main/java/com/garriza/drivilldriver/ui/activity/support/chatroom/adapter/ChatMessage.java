/*
 * Exposes the admin comment of a reply Detail as the text a chat row shows, and changes nothing
 * else it inherits.
 */
package com.garriza.drivilldriver.ui.activity.support.chatroom.adapter;

import com.garriza.drivilldriver.pojo.chatresponse.Detail;

/**
 * One line of a support conversation: a reply {@link Detail}. admin_name is null on the driver's own
 * lines; the text of every line is its admin_comment.
 */
public class ChatMessage extends Detail {

    public String getReplyText() {
        return getAdminComment();
    }

}
