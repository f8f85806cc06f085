package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galridex.reader.home.activities.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): starts the stand-in server, launches the manifest's launcher activity as
 * the launcher does, prints the texts the screen shows and saves it as target/start/home.png.
 * Run only on demand: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void start() throws Exception {
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        AppRun.waitFor("the store's courses", () -> AppRun.visibleTexts(home.binding.getRoot()).size() > 6);
        View screen = home.getWindow().getDecorView();
        System.out.println("Launcher activity: " + home.getComponentName().getClassName());
        System.out.println("Visible texts:");
        for (String text : AppRun.visibleTexts(screen)) System.out.println("  " + text.replace("\n", " | "));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
