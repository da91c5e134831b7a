/*
 * Reads the bundled asset pkglist.txt as a JSON array of strings and returns it as a list; an I/O
 * failure yields an empty list.
 */
package com.melnodex.child.story.j;

import android.content.res.AssetManager;

import com.melnodex.child.story.App;
import com.melnodex.child.story.gson.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PackageListLoader {

    public static List<String> loadPackageList(){
        List<String> packages = new ArrayList<String>();
        try{
            AssetManager assetManager = App.getContext().getAssets();
            InputStream is = assetManager.open("pkglist.txt");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readCount = 0;
            // Copies the stream in 1 KB chunks until read returns -1 at end of stream, so a file
            // of any size is read whole.
            while (true) {
                readCount = is.read(buffer);
                if (readCount == -1) {
                    break;
                }
                baos.write(buffer, 0, readCount);
            }
            // Bytes are decoded with the platform default charset before Gson parses them.
            String jsonStr = baos.toString();
            is.close();
            packages = GsonHelper.getGson().fromJson(jsonStr, new TypeToken<List<String>>(){
                }.getType());
        }catch(IOException e){
            e.printStackTrace();
        }

        return packages;
    }
}
