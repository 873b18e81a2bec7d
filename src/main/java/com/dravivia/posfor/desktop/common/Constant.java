/*
 * Holds directory and file-name constants and builds the paths for AI model and index files. There
 * are two kinds of location: an app-specific cache under getExternalFilesDir, and a shared
 * "dravivia" folder under the external storage root that also holds the backup folders. The name
 * fields are public static but not final, so other code can reassign them at runtime.
 */
package com.dravivia.posfor.desktop.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Constant {
    /**
     * Reassigning MODEL_FILE_DIR or INDEX_FILE_DIR changes the storage paths but not the cache
     * paths, which hard-code "/models" and "/index".
     */
    public static  String MODEL_FILE_DIR = "models";
    public static  String INDEX_FILE_DIR = "index";
    public static  String MODEL_DET_FILE_PREFIX = "model_det";
    public static  String MODEL_REC_FILE_PREFIX = "model_rec";
    public static  String INDEX_VECTOR_FILE_PREFIX = "index_vector";
    public static  String INDEX_LABEL_FILE_PREFIX = "index_id_map";
    public static  String INDEX_ZIP_RENAME_PREFIX = "index_zip_rename";
    public static  String MODELS_ZIP_RENAME_PREFIX = "models_zip_rename";

    /**
     * Prediction-mode identifiers, matched by their string value.
     */
    public static final String SCALE_WEIGHT_PREDICT = "SCALE_WEIGHT_PREDICT";//称重预测模式
    public static final String FIX_ERROR_PREDICT = "FIX_ERROR_PREDICT";//改错商品预测模式


    /**
     * The app-specific directory is joined with a literal "/" rather than File.separatorChar.
     */
    public static String getAiModelFileCachePath(Context context) {
        return context.getExternalFilesDir(null) + "/models";
    }

    public static String getAiIndexFileCachePath(Context context) {
        return context.getExternalFilesDir(null) + "/index";
    }

    /**
     * This resolves to <external root>/dravivia/ai/<MODEL_FILE_DIR>, in shared storage outside the
     * app directory.
     */
    public static String getAiModelFileStoragePath() {
        return getExternalStorageDirectoryForDravivia() + "/ai/" + MODEL_FILE_DIR;
    }

    public static String getAiIndexFileStoragePath() {
        return getExternalStorageDirectoryForDravivia() + "/ai/" + INDEX_FILE_DIR;
    }

    public static String getExternalStorageDirectoryForDravivia() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "dravivia";
    }

    public static String getBackupDirPath() {
        return getExternalStorageDirectoryForDravivia() + File.separatorChar + "backup";
    }

    /**
     * Resolves to <root>/dravivia/backup/index, a child of getBackupDirPath().
     */
    public static String getAiIndexBackupDirPath() {
        return getExternalStorageDirectoryForDravivia() + File.separatorChar + "backup" + File.separatorChar + "index";
    }
}
