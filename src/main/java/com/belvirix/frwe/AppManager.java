package com.belvirix.frwe;

import android.app.Activity;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Activity 栈管理与缓存管理，单例。Activity 在 onCreate 中 addActivity，在 onDestroy 中 finishActivity。
 */
public class AppManager {

    private static volatile AppManager instance;

    /**
     * The last element is the top (most recently created) activity.
     */
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加 Activity 到栈顶
     */
    public synchronized void addActivity(Activity activity) {
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    /**
     * 结束栈顶的 Activity，栈为空时不做任何事
     */
    public synchronized void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * 从栈中移除并结束指定的 Activity。已在结束或已销毁的不再调用 finish，因此可以在 onDestroy 中调用。
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.remove(activity);
        // isDestroyed is already true inside onDestroy, so a destroy for a configuration change
        // does not finish the recreated instance.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    /**
     * 退出应用：从栈顶起结束所有 Activity。进程不被强行结束，由系统回收。
     */
    public synchronized void AppExit(Context context) {
        List<Activity> all = new ArrayList<Activity>(activityStack);
        activityStack.clear();
        for (int i = all.size() - 1; i >= 0; i--) {
            Activity activity = all.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    // ============================ 缓存 ============================

    /**
     * 清除缓存：图片加载器的内存与磁盘缓存，以及 app 内部、外部缓存目录中的所有文件。
     * 会读写磁盘，应在后台线程调用。
     */
    public void clearCache() {
        File imageCacheDir = null;
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.clearMemoryCache();
            // The disk cache is live, so it is cleared through its own API rather than
            // by deleting its files.
            loader.clearDiskCache();
            imageCacheDir = loader.getDiskCache().getDirectory();
        }
        for (File dir : getCacheDirs()) {
            deleteContents(dir, imageCacheDir);
        }
    }

    /**
     * 缓存数据的字节数，统计范围与 clearCache 相同。图片磁盘缓存的索引文件（journal）不计入，因此
     * clearCache 之后为 0。
     */
    public long getCacheDataSize() {
        File imageCacheDir = null;
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            imageCacheDir = loader.getDiskCache().getDirectory();
        }
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += sizeOf(dir, imageCacheDir);
        }
        // The image cache may sit outside the app cache directories.
        if (imageCacheDir != null && !isUnder(imageCacheDir, getCacheDirs())) {
            size += sizeOf(imageCacheDir, imageCacheDir);
        }
        return size;
    }

    private static Set<File> getCacheDirs() {
        Context context = AppContext.getInstance();
        Set<File> dirs = new LinkedHashSet<File>();
        dirs.add(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            dirs.add(external);
        }
        return dirs;
    }

    private static boolean isUnder(File file, Set<File> dirs) {
        String path = file.getAbsolutePath();
        for (File dir : dirs) {
            String dirPath = dir.getAbsolutePath();
            if (path.equals(dirPath) || path.startsWith(dirPath + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes everything under dir but dir itself and the directory skip (the image loader's live
     * cache, cleared separately).
     */
    private static void deleteContents(File dir, File skip) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (skip != null && file.getAbsoluteFile().equals(skip.getAbsoluteFile())) {
                continue;
            }
            if (file.isDirectory()) {
                deleteContents(file, skip);
                // Kept when it still holds the skipped directory.
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    /**
     * Bytes of the files under file. Within imageCacheDir the disk cache's own journal files are
     * bookkeeping, not cached data, and are left out.
     */
    private static long sizeOf(File file, File imageCacheDir) {
        if (file.isFile()) {
            if (imageCacheDir != null && imageCacheDir.getAbsoluteFile().equals(file.getAbsoluteFile().getParentFile())
                    && file.getName().startsWith("journal")) {
                return 0;
            }
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child, imageCacheDir);
            }
        }
        return size;
    }
}
