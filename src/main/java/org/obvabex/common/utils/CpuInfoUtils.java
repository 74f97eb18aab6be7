/*
 * Reports the highest CPU clock and the core count by reading Linux sysfs and procfs files.
 * getMaxCpuFreq asks getNumCores how many per-core cpufreq files to probe and keeps the largest
 * value parsed from them. If none yields a value, it scans /proc/cpuinfo through parseCpuInfoValue
 * and parseDigitsAt. The first formatted result is stored in a static field, including when
 * nothing was found, and later calls return it without reading files again. getCpuName reads
 * /proc/cpuinfo on its own, line by line.
 */
package org.obvabex.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class CpuInfoUtils {
    /**
     * Once non-null, getMaxCpuFreq returns this without touching the file system; access is
     * unsynchronized, so concurrent first calls may each compute it.
     */
    public static String cachedMaxCpuFreq;

    public static String getMaxCpuFreq() {
        if (cachedMaxCpuFreq != null) {
            return cachedMaxCpuFreq;
        }

        // Only directories cpu0 up to cpuNum-1 are probed, so cores numbered at or above the count
        // from getNumCores are never read.
        int cpuNum = getNumCores();
        // -1 means no value found yet; any parsed value is non-negative and so replaces it.
        float maxFreq = -1;
        for (int i = 0; i < cpuNum; i++) {
            String fileName = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
            File mFreq = new File(fileName);
            if (mFreq.exists()) {
                FileInputStream fis = null;
                byte[] buffer = new byte[128];
                try {
                    fis = new FileInputStream(mFreq);
                    // A single read of up to 128 bytes; the loop below keeps only the leading
                    // ASCII digits (48..57), which drops the trailing newline.
                    fis.read(buffer);
                    int k;
                    for (k = 0;
                         buffer[k] >= 48 && buffer[k] <= 57 && k < buffer.length;
                         ++k) {;
                    }
                    String mMaxFreq = new String(buffer, 0, k);
                    // scale the raw value down by 1000 * 1000
                    float freq = Float.parseFloat(mMaxFreq) / (1000 * 1000f);
                    // A sysfs reading in kHz such as 2400000 becomes 2.4 here; a core whose file
                    // fails to read or parse is skipped by the catch.
                    if (freq > maxFreq) {
                        maxFreq = freq;
                    }
                } catch (Exception e) {
                    // ignore
                } finally {
                    // closeQuietly accepts a null stream when opening failed and swallows close
                    // errors.
                    IOUtils.closeQuietly(fis);
                }
            }
        }

        // Fallback: the /proc/cpuinfo value is divided by 1000, e.g. 2400 becomes 2.4; a not-found
        // result of -1 becomes -0.001, which is still below zero at the check below.
        if (maxFreq == -1) {
            FileInputStream is = null;
            try {
                is = new FileInputStream("/proc/cpuinfo");
                maxFreq = (float) (parseCpuInfoValue("", is) / 1000f);
            } catch (Exception e) {
                // ignore
            } finally {
                IOUtils.closeQuietly(is);
            }
        }

        // Locale.US fixes '.' as the decimal separator, and at most two fraction digits are kept,
        // e.g. 2.456 is formatted as "2.46".
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setMaximumFractionDigits(2);
        if (maxFreq < 0) {
            cachedMaxCpuFreq = "";
        } else {
            cachedMaxCpuFreq = format.format(maxFreq);
        }

        return cachedMaxCpuFreq;
    }

    /**
     * Only the first read of up to 1024 bytes is scanned. A line matches when it starts with key,
     * at offset 0 or just after a '\n'. The digits after the key's last character are then parsed
     * by parseDigitsAt. With no match in that chunk, -1 is returned.
     */
    public static int parseCpuInfoValue(String key, FileInputStream in) throws IOException  {
        byte[] buffer = new byte[1024];
        int readLen = in.read(buffer);
        for (int i = 0; i < readLen; i++) {
            if (buffer[i] == '\n' || i == 0) {
                // skip the line break
                if (buffer[i] == '\n') {
                    i = i + 1;
                }

                // j walks the buffer and m walks the key in step; the first mismatch abandons this
                // line.
                for (int j = i, m = 0 ; j < readLen; j++, m++) {
                    if (buffer[j] == key.charAt(m)) {
                        // key fully matched
                        if (m == key.length() - 1) {
                            // read Digit string
                            return parseDigitsAt(buffer, j);
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * From index, skips non-digit bytes up to the end of the line, then reads one run of digits.
     * For a line "abc: 1800.000" with index at 'c', the result is 1800, since '.' ends the run.
     */
    public static int parseDigitsAt(byte[] buffer, int index) {
        int i = index;
        while(i < buffer.length && buffer[i] != '\n') {
            if (Character.isDigit(buffer[i])) {
                break;
            }

            i++;
        }

        // no digit before the end of the line
        if (i >= buffer.length || buffer[i] == '\n') {
            return -1;
        }

        int head = i;
        i++;
        while (i < buffer.length && Character.isDigit(buffer[i])) {
            i++;
        }

        // The hibyte String constructor with 0 maps each byte to one char; a digit run beyond int
        // range throws NumberFormatException.
        return Integer.parseInt(new String(buffer, 0, head, i - head));
    }

    /**
     * Any exception while reading or splitting makes the method return an empty string, and the
     * finally block closes the reader on every path.
     */
    public static String getCpuName() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            String[] strArr;
            while ((line = reader.readLine()) != null) {
                strArr = line.split("", 2);

                if (!"0".equals(strArr[1])) {
                    return strArr[1];
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * A failed listing returns null, and the resulting exception on length falls back to the
     * runtime's processor count.
     */
    public static final int getNumCores() {
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");

            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());

            // Return the number of cores (virtual CPU devices)
            return files.length;

        } catch (Exception e) {
            // Fall back to the runtime's processor count
            return Runtime.getRuntime().availableProcessors();
        }
    }

    /**
     * Helper class used to find CPUs in /sys/devices/system/cpu/
     */
    public static class CpuFilter implements FileFilter {
        /**
         * Private, so only CpuInfoUtils can create the filter.
         */
        private CpuFilter() {
        }

        @Override
        public boolean accept(File pathname) {
            // Check if filename is "cpu", followed by a single digit number
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }
            return false;
        }

    }
}
