/*
 * Polls the default and customer plugin directories and rebuilds the extension repository whenever
 * anything in them is created, deleted or changed. One commons-vfs file monitor is built along
 * with the field, given both directories in start and halted in stop. Its inner listener forwards
 * every event to the repository's reset, which relies on the directories and logger passed earlier
 * to the repository's intialize.
 */
package com.zendanix.fltsked.extensions.impl;

import java.io.File;

import org.apache.commons.vfs2.FileChangeEvent;
import org.apache.commons.vfs2.FileListener;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.impl.DefaultFileMonitor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DirectoryWatcher {
    @Autowired
    private ExtensionRepository extensionRepository;

    private DefaultFileMonitor defaultFileMonitor = new DefaultFileMonitor(new DirectoryChangesMonitor());

    public void start(File defaultDirectory, File customerDirectory) {
        try {
            FileObject defaultDir = VFS.getManager().resolveFile(defaultDirectory.getAbsolutePath());
            FileObject customerDir = VFS.getManager().resolveFile(customerDirectory.getAbsolutePath());

            // The monitor waits one second between polling passes, and recursive mode also watches
            // files inside subdirectories.
            defaultFileMonitor.setDelay(1000L);
            defaultFileMonitor.setRecursive(true);
            defaultFileMonitor.addFile(defaultDir);
            defaultFileMonitor.addFile(customerDir);
            defaultFileMonitor.start();
        } catch (FileSystemException e) {
            // directories could not be resolved; they are simply not watched
        }
    }

    public void stop() {
        defaultFileMonitor.stop();
    }

    private class DirectoryChangesMonitor implements FileListener {

        /**
         * Every event type triggers a full rescan rather than an update for the single file.
         */
        @Override
        public void fileCreated(FileChangeEvent fileChangeEvent) throws Exception {
            extensionRepository.reset();
        }

        @Override
        public void fileDeleted(FileChangeEvent fileChangeEvent) throws Exception {
            extensionRepository.reset();
        }

        @Override
        public void fileChanged(FileChangeEvent fileChangeEvent) throws Exception {
            extensionRepository.reset();
        }
    }
}
