// Stand-in for MediaStore.Images.Media.getBitmap, which under Robolectric returns a blank bitmap
// whatever the picture: it decodes the stream that the content resolver opens, as a device does.
package stubs;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class ShadowMediaBitmap {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		Bitmap bm = BitmapFactory.decodeStream(in);
		in.close();
		return bm;
	}
}
