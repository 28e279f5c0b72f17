/*
 * The start, under Robolectric: indexes every file under the folder -Dfolder into the MediaStore
 * stand-in, starts VideoListActivity on that folder as the app does, prints the rows that the list
 * shows and saves the screen as the PNG file -Dscreen. Run it as the README says.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.videoplayer.R;
import com.hd.videoplayer.activity.VideoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("folder")).getAbsoluteFile();
        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Files.walk(folder.toPath()).filter(Files::isRegularFile)
                .forEach(path -> mediaStore.scan(path.toFile(), 0L));

        Intent intent = new Intent().putExtra("FOLDER_PATH", folder.getPath());
        Activity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.PhoneVideoList);
        System.out.println(activity.isFinishing() ? "No videos: the list closed." : "Rows shown:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.txtTitle)).getText() + " |"
                    + ((TextView) row.findViewById(R.id.txtSize)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txtduration)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(System.getProperty("screen"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + System.getProperty("screen"));
    }
}
