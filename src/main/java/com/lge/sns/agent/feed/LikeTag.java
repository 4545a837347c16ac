/*
 * Adds nothing to SnsAuthorInfo and serves as the element type of getLikeList results.
 */
package com.lge.sns.agent.feed;

import com.lge.sns.agent.profile.SnsAuthorInfo;

public class LikeTag extends SnsAuthorInfo {
}
