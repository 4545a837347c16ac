parcelable android.net.Uri;
parcelable android.content.Intent;
interface com.lge.sns.service.feed.IFeedMentionServiceCallback;
