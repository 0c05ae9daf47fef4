/*
 * Turns a NotificationConfig into a posted system notification. show stores the config in the
 * shared field, buildModel copies it into a NotificationModel, NotificationBuilder turns that
 * model into a builder, and NotificationManager posts it under a random id. Subclasses supply the
 * config and the tap PendingIntent. buildModel and getSoundUri both read the field, so show must
 * set it first. Icon downloads run synchronously on the calling thread.
 */
package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import model.NotificationConfig;
import model.NotificationModel;
import resources.AppResources;

public abstract class BaseNotifier {

    protected Context context;
    protected NotificationConfig config;

    public BaseNotifier(Context context) {
        this.context = context;
    }

    private NotificationModel buildModel(PendingIntent pi) {
        NotificationModel b = new NotificationModel();
        Log.d("TAGM", "createNotificationModel: " + getSoundUri().toString());
        b.setTitle(config.getTitle());
        b.setBody(config.getBody());
        // An empty colour string becomes 0, which NotificationBuilder treats as "use red".
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        b.setColor(config.getColor().equals("") ? 0 : Color.parseColor(config.getColor()));
        b.setSoundUri(getSoundUri());

        // A failed download yields null here, not the default icon. The default is used only when
        // no URL is given.
        b.setLargeIcon(isNonEmpty(config.getIconUrl()) ? loadBitmapFromUrl(config.getIconUrl()) : loadResourceBitmap(AppResources.defaultIcon));
        // A null big picture makes NotificationBuilder use the big-text style instead.
        b.setBigPicture(isNonEmpty(config.getBigPictureUrl()) ? loadBitmapFromUrl(config.getBigPictureUrl()) : null);

        b.setLink(config.getLink());
        b.setIntent(pi);

        return b;
    }

    private Bitmap loadResourceBitmap(int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }


    /**
     * Returns null on any IOException, malformed URLs included. decodeStream also returns null
     * when the body is not a decodable image. The finally block disconnects on both paths.
     */
    protected static Bitmap loadBitmapFromUrl(String url) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoInput(true);
            c.connect();
            return BitmapFactory.decodeStream(c.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }

    private boolean isNonEmpty(String s) {
        return s != null && !s.equals("");
    }

    protected void show(NotificationConfig config, PendingIntent pi) {
        // With a null config nothing is posted and the shared field keeps its old value.
        if (config == null) return;
        this.config = config;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationBuilder nb = new NotificationBuilder(context, nm);
        Notification n = nb.createBuilder(buildModel(pi)).build();
        // Each notification gets a new id, so it usually does not replace an earlier one. Two can
        // still collide and overwrite each other.
        nm.notify(newNotificationId(), n);
    }

    protected Uri getSoundUri() {
        Uri u = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A negative index keeps the system's default notification sound.
        if (config.getSoundIndex() < 0) return u;
        String[] names = {
                "/raw/sound_one",
                "/raw/sound_two",
                "/raw/sound_three",
                "/raw/sound_four",
                "/raw/sound_five",
                "/raw/sound_six"
        };
        for (int i = 0; i < names.length; i++)
            if (i == config.getSoundIndex() - 1)
                u = Uri.parse("android.resource://" + context.getPackageName() + names[i]);
        return u;
    }

    protected int newNotificationId() {
        // nextInt's bound is exclusive, so ids run from 0 to 999.
        return new Random().nextInt(1000);
    }
}
