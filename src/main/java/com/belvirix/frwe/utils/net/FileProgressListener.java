package com.belvirix.frwe.utils.net;

/**
 * 文件上传进度监听器
 * 
 */
abstract public class FileProgressListener {
    private FileDesc currentFd = null;

    /**
     * onFileChange fires once, before that chunk's progress, when a different FileDesc (compared
     * by identity) starts reporting.
     */
    public final void onProgress(FileDesc fd, long progressOfCurrentFile) {
        if (fd != currentFd) {
            currentFd = fd;
            onFileChange(currentFd);
        }
        publishProgress(progressOfCurrentFile);
    }
    /**
     * publish progress of current file
     * 
     * @param progressOfCurrentFile
     */
    public abstract void publishProgress(long progressOfCurrentFile) ;
    /**
     * on file change
     * 
     * @param currentFd
     */
    public abstract void onFileChange(FileDesc currentFd) ;

}
