/*
 * Lists remote directory entries and copies one remote source to a local destination path.
 */
package com.obreria.player.download;

import java.util.ArrayList;

/**
 * Lists and downloads files.
 */
public interface FileService {
    
    ArrayList<String> listFiles(String dir);
    
    boolean download(String src, String dst) throws InterruptedException;
}
