/*
 * Shows the picture whose content URI the application object holds, loads it with Glide, and
 * offers ways to share it. Three buttons each send the URI straight to one fixed package through
 * shareToApp. Another button opens a chooser through shareImage, and the home button restarts
 * HomeScreen in a new, cleared task.
 */
package com.gardatix.bookphotoframes;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import common.LocaleManager;
import com.gardatix.bookphotoframes.R;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import androidx.core.graphics.Insets;

import java.util.List;

public class FullScreenActivity extends AppCompatActivity {
    private ImageView homeButton;
    private ImageView previewImage;
    private ImageView instagramButton;
    private ImageView facebookButton;
    private ImageView whatsappButton;
    private ImageView shareButton;
    /**
     * The content URI of the picture to show and share, set once in onCreate from the application
     * object. Both share paths use it.
     */
    private Uri imageUri;
    private ImageView headerImage;
    String imageUrl;

    /**
     * With setPackage set, the intent can only go to that package. When that package is not
     * installed, startActivity throws ActivityNotFoundException, and the catch turns it into a
     * toast. Read access travels on the intent's own flag, so no separate grant is made here.
     */
    private void shareToApp(String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage(packageName);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FullScreenActivity.this, "Application is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pads the root by the system bar insets, the same as the landscape viewer, and returns the
     * insets as they are.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleManager.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (view, insets) -> applyWindowInsets(view, insets));

        imageUrl = getIntent().getStringExtra("image");
        new StringBuilder().append("===========urlForShareImage==========").append(imageUrl);
        homeButton =findViewById(R.id.home_button);
        headerImage =findViewById(R.id.header_image);
        previewImage =findViewById(R.id.preview_image);
        facebookButton =findViewById(R.id.facebook_button);
        whatsappButton =findViewById(R.id.whatsapp_button);
        instagramButton =findViewById(R.id.instagram_button);
        shareButton =findViewById(R.id.share_chooser_button);
        // The cast requires the manifest to name Global as the application class; otherwise a
        // ClassCastException ends onCreate.
        imageUri = ((Global) getApplication()).getSavedUri();



        // Glide loads the URI in the background and binds the result to the preview, tied to this
        // activity's lifecycle.
        Glide.with(this).load(imageUri).into(previewImage);
        // The three direct-share buttons differ only in the package name they pass.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp("com.facebook.katana");
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp("com.whatsapp");
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp("com.instagram.android");
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();

            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FullScreenActivity.this, HomeScreen.class);
                // Home starts a fresh task and the back stack is cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                FullScreenActivity.this.startActivity(intent);
            }
        });

    }

    /**
     * Grants to every package that can take the share because the chooser's own grant flags may
     * not reach the final target.
     */
    private void shareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // This MIME type is what queryIntentActivities matches on, so it decides both the apps
        // that receive the grant and the apps the chooser offers.
        shareIntent.setType("image/png");
        Intent chooser = Intent.createChooser(shareIntent, "Share File");
        // The query uses the inner intent, not the chooser, so the grant list matches the
        // chooser's possible targets.
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            this.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivity(chooser);
    }
}
