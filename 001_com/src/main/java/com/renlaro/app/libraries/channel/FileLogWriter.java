/*
 * Buffers timestamped log lines in memory, and every 50 ms hands the batch to a serial executor
 * that appends it to a file under /sdcard/IMLog. Files are named by the time they were started and
 * roll over to a new name once more than 5000 lines have gone into one. log only adds to the
 * buffer; all file work runs off the caller's thread.
 */
package com.renlaro.app.libraries.channel;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * 简单的日志写入
 */
public class FileLogWriter {

    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS");
    private final int maxLinesPerFile = 5000;//最大写入行
    private int lineCount;//当前文件写入了多少行
    /**
     * The formatted time that serves as the current file's name.
     */
    private String fileTimestamp;//当前文件
    private File logDir;//日志目录
    private List<String> pendingLines;//等待写入的行
    private Executor executor;//执行者

    public FileLogWriter() {
        this.executor = ThreadUtils.getSerialExecutor();
        this.logDir = new File("/sdcard/IMLog");
        this.pendingLines = new CopyOnWriteArrayList<>();
        this.fileTimestamp = this.dateFormat.format(new Date());
        //每隔50毫秒把缓存的行写入文件
        ThreadUtils.schedule(50, new Runnable() {
            @Override
            public void run() {
                if (!FileLogWriter.this.pendingLines.isEmpty()) {
                    List writeLines;
                    // The copy and the swap to a fresh list share the lock that log takes, so no
                    // line can be added between them and lost.
                    synchronized (FileLogWriter.this) {
                        writeLines = new ArrayList(FileLogWriter.this.pendingLines);
                        FileLogWriter.this.pendingLines = new CopyOnWriteArrayList();
                    }
                    FileLogWriter.this.flushLines(writeLines);
                }

                // Reschedules itself after every pass, so polling continues for as long as the
                // process runs.
                ThreadUtils.schedule(50L, this);
            }
        });
    }

    public synchronized void log(String line) {
        if (this.pendingLines == null) {
            this.pendingLines = new CopyOnWriteArrayList();
        }

        this.pendingLines.add(String.format("%s  %s", this.dateFormat.format(new Date()), line));
    }

    public void flushLines(final List<String> lines) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!FileLogWriter.this.logDir.exists()) {
                    FileLogWriter.this.logDir.mkdirs();
                }

                //如果文件当前写入行数为0或者 大于最大行数，更新当前日志文件名称
                if (FileLogWriter.this.lineCount == 0 || FileLogWriter.this.lineCount > FileLogWriter.this.maxLinesPerFile) {
                    FileLogWriter.this.fileTimestamp = FileLogWriter.this.dateFormat.format(new Date());
                    FileLogWriter.this.lineCount = 0;
                }

                FileLogWriter.this.lineCount += lines.size();
                // The true flag appends, so successive batches accumulate in the same file.
                FileUtils.writeLines(new File(FileLogWriter.this.logDir.getPath(), String.format("%s.log", FileLogWriter.this.fileTimestamp)).getPath(), lines, true);
            }
        });
    }
}
