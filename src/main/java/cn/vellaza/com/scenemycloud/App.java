/*
 * Runs once at process start to set up shared libraries. It builds one set of image display
 * options and makes them the ImageLoader default. It then initializes RongIM, registers a custom
 * message type and installs the input extension for private chats.
 */
package cn.vellaza.com.scenemycloud;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.CustomizeMessage;
import io.rong.imkit.PresentInputProvider;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

public class App extends Application {

    /**
     * Set in onCreate, so getOptions returns null if it is read before the Application is created.
     */
    private static DisplayImageOptions options;

    @Override
    public void onCreate() {
        super.onCreate();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_head)
                .showImageForEmptyUri(R.drawable.ic_default_head)
                .showImageOnFail(R.drawable.ic_default_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
        RongIM.init(this);
        RongIM.registerMessageType(CustomizeMessage.class);
        // Replaces the private-conversation extension providers with an array holding only
        // PresentInputProvider. It runs after RongIM.init so it acts on the initialized instance.
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE,
                new InputProvider.ExtendProvider[]{new PresentInputProvider(RongContext.getInstance())});
    }

    public static DisplayImageOptions getOptions() {
        return options;
    }
}
