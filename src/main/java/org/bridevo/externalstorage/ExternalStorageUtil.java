package org.bridevo.externalstorage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import org.bridevo.sharedpref.SharedPref;
import org.obvabex.common.utils.HardwareIdUtil;
import org.obvabex.common.utils.HashUtil;

/**
 * Util for External Storage
 *
 */
public class ExternalStorageUtil {
    /**
     * Get dir.
     *
     * @param context         context
     * @param directoryName   dir Name
     * @return  dir File
     */
    @SuppressWarnings("WeakerAccess")
    public static File getStorageDirectory(Context context, String directoryName)
    {
        String firstDirRoot = null;
        String secondDirName = null;
        boolean firstDirRootTmpEmpty = false;
        boolean secondDirNameTmpEmpty = false;

        firstDirRoot =
                SharedPref.getString(context,
                        "storage",
                        "root",
                        null);

         firstDirRootTmpEmpty = TextUtils.isEmpty(firstDirRoot);

        if (!TextUtils.isEmpty(directoryName))
        {
            secondDirName =
                    SharedPref.getString(context,
                            "storage",
                            directoryName,
                            null);

             secondDirNameTmpEmpty = TextUtils.isEmpty(secondDirName);
        }

        // if either cached name is empty, let's generate it
        if (firstDirRootTmpEmpty || secondDirNameTmpEmpty)
        {
            byte[] dig;
            // Names are derived from package and device id, so they stay stable per install and
            // device.
            String uid = context.getPackageName() + HardwareIdUtil.getAndroidId(context);
            dig = HashUtil.getHash("MD5", uid.getBytes());
            NameGenerator generator = new NameGenerator();

            if (firstDirRootTmpEmpty)
            {
                // Root folder name is 9 letters; the MD5 digest is 16 bytes, within generate's
                // length limit.
                firstDirRoot = generator.generate(dig, 9);
                SharedPref.setString(context,
                        "storage",
                        "root",
                        firstDirRoot);
            }

            if (secondDirNameTmpEmpty)
            {
                // Each subfolder gets its own digest, and its name is as long as directoryName,
                // which must be at most 16 characters or generate throws.
                dig = HashUtil.getHash("MD5", (uid+directoryName).getBytes());
                secondDirName = generator.generate(dig,directoryName.length());
                SharedPref.setString(context,
                        "storage",
                        directoryName,
                        secondDirName);
            }
        }
        File folder;
        // With no root name, folders go directly under external storage.
        if (TextUtils.isEmpty(firstDirRoot))
        {
            folder = Environment.getExternalStorageDirectory();
        }
        else
        {
            folder = new File(Environment.getExternalStorageDirectory(), firstDirRoot);
        }

        if (TextUtils.isEmpty(directoryName) || TextUtils.isEmpty(secondDirName))
        {
            // mkdirs result is ignored; the File is returned even if creation failed.
            folder.mkdirs();
            return folder;
        }
        else
        {
            File dir = new File(folder, secondDirName);
            dir.mkdirs();
            return dir;
        }
    }

}
