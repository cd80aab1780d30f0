/*
 * Callback that receives a FeedCommentModel when a comment is added.
 */
package com.tordabex.sandbox.callbacks;

import com.caltevan.models.FeedCommentModel;

public interface CommentsInterface {
    void onAddComment(FeedCommentModel commentsModel);
}
