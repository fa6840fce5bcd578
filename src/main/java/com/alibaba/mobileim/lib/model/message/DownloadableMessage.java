package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.conversation.YWFileMessageBody;

/**
 * A message whose media is fetched separately, with its download state and progress.
 */
public interface DownloadableMessage extends IMessage, YWFileMessageBody {
}
