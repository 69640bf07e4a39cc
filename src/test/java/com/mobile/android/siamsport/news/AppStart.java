package com.mobile.android.siamsport.news;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: launches the app as Android does, with Robolectric as the host and the stub
 * news API as the server, and prints what the user then sees. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        HomeActivity home = AppHost.openHome();
        View content = home.findViewById(R.id.home_content_frame);
        for (int i = 0; i < 20; i++) {
            AppHost.step(); // lets the pictures arrive
        }

        System.out.println("Title: " + ((AppCompatActivity) home).getSupportActionBar().getTitle());
        ListView menu = home.findViewById(R.id.home_left_menu_drawer);
        System.out.println("Menu:");
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            System.out.println("  " + AppHost.texts(menu.getAdapter().getView(i, null, menu)));
        }
        System.out.println("Page: " + AppHost.texts(content));

        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/home.png");
    }
}
