// Starts the app under Robolectric: the launcher activity that the manifest names, with the backend replacement
// running; lets the splash route on, prints the screen it lands on and saves a screenshot (target/start-screen.png).
package start;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.albetia.microdoctor.AppTestBase;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Activity screen = open((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        pass(1500);
        Activity next;
        while ((next = follow(screen)) != null) {
            screen = next;
            pass(1500);
        }
        until(() -> false, 3000); // the screen's server answers
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println(texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
