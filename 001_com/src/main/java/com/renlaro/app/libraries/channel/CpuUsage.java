/*
 * Estimates this process's share of total CPU time by reading cumulative tick counters from /proc
 * twice, 360 ms apart, and dividing the process delta by the system-wide delta. Each reader parses
 * one line and returns 0 when its file can't be read. The result is a fraction rather than a
 * percentage, measured against all cores together.
 */
package com.renlaro.app.libraries.channel;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuUsage {



    public static float sampleCpuUsage() {
        long cpuTimeBefore = readSystemCpuTime();
        long processCpuTimeBefore = readProcessCpuTime();
        try {
            // An interruption ends the wait early and is ignored, so the sampling window is just
            // shorter.
            Thread.sleep(360);
        } catch (Exception e) {

        }
        long cpuTimeAfter = readSystemCpuTime();
        long processCpuTimeAfter = readProcessCpuTime();

        // Example: process ticks 120 -> 129 and system ticks 5000 -> 5300 give 9 / 300 = 0.03.
        // Because this is float division, equal system readings yield NaN or Infinity rather than
        // an exception.
        return (float)(processCpuTimeAfter - processCpuTimeBefore) / (float)(cpuTimeAfter - cpuTimeBefore);
    }

    public static long readSystemCpuTime() {
        BufferedReader cpuReader = null;
        String cpuRate = null;
        String[] cpuRates = null;
        try {
            cpuReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            cpuRate = cpuReader.readLine();
            cpuReader.close();

            if (cpuRate != null){
                // The first line begins with "cpu" and two spaces, so splitting on one space
                // leaves an empty token at index 1 and the counters start at index 2.
                cpuRates = cpuRate.split(" ");
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        // Sums the seven counters at indices 2 through 8. A non-numeric token throws
        // NumberFormatException, which the IOException handler above does not catch.
        long totalCpu = cpuRates != null ? Long.parseLong(cpuRates[2]) + Long.parseLong(cpuRates[3])
                + Long.parseLong(cpuRates[4]) + Long.parseLong(cpuRates[6])
                + Long.parseLong(cpuRates[5]) + Long.parseLong(cpuRates[7])
                + Long.parseLong(cpuRates[8]) : 0 ;
        return totalCpu;
    }

    /**
     * 读取当前进程的cpu时间片信息
     * /proc/pid/stat文件中，第14个元素是utime,第15个元素是stime
     */
    public static long readProcessCpuTime() {
        BufferedReader cpuReader = null;
        String cpuRate = null;
        String[] cpuRates = null;
        try {
            int pid = android.os.Process.myPid();
            cpuReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            cpuRate = cpuReader.readLine();
            cpuReader.close();

            if (cpuRate != null){
                cpuRates = cpuRate.split(" ");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Zero-based indices 13 to 16 hold utime, stime, cutime and cstime, so CPU time of
        // waited-for children is counted too.
        long processCpu = cpuRates != null ? Long.parseLong(cpuRates[13]) + Long.parseLong(cpuRates[14])
                + Long.parseLong(cpuRates[15]) + Long.parseLong(cpuRates[16]) : 0;
        return processCpu;
    }

}
