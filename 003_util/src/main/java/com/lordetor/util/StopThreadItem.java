/*
 * Marker item: ThreadWithQueue.run ends its loop when it takes one of these, checked by type.
 */
package com.lordetor.util;

class StopThreadItem extends MsgQueueItem
{

    public StopThreadItem()
    {
        super(-1, 0, null);
    }

}
