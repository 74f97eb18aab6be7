package org.bridevo.externalstorage;

import java.security.InvalidParameterException;

public final class NameGenerator {

    public TrigramTable mTable = new TrigramTable();

    public NameGenerator() {
    }

    /**
     * Produces a pronounceable name of up to len letters, fully determined by the digest bytes.
     */
    public final String generate(byte[] dig, int len) {
        if (dig.length < len) {
            throw new InvalidParameterException();
        }

        StringBuilder resultBuilder = new StringBuilder(len);

        long total = mTable.mTotal;

        // First byte picks a point along the cumulative counts; e.g. byte 128 of total 1000 gives
        // index 501.
        long idx = (long) ((double) (dig[0] & 0xff) / 255.0 * total);
        if (idx >= total && total > 0) {
            idx = total - 1;
        }

        long tmpT = 0L;
        for (int i=0;i<26;i++) {
            for (int j=0;j<26;j++) {
                for (int k=0;k<26;k++) {
                    long c = mTable.getCount(i, j, k);
                    tmpT += c;

                    // First trigram whose running sum passes the index; byte 255 is held to the
                    // last counted trigram.
                    if (tmpT > idx) {
                        resultBuilder.append(Character.toChars(i + (int)'a'));
                        resultBuilder.append(Character.toChars(j + (int)'a'));
                        resultBuilder.append(Character.toChars(k + (int)'a'));
                        i = 26;
                        j = 26;
                        k = 26;
                    }
                }
            }
        }

        for (int i = 3; i < len; i++) {
            // Each further letter is drawn from counts following the previous two letters.
            int a = i-2 >= resultBuilder.length() ? 0 : (int)resultBuilder.charAt(i-2) - (int)'a';
            int b = i-1 >= resultBuilder.length() ? 0 : (int)resultBuilder.charAt(i-1) - (int)'a';

            tmpT = 0L;
            for (int x = 0; x < 26; x++) {
                long row = mTable.getCount(a, b, x);
                tmpT += row;
            }

            // A pair with no successors stops early, so the result can be shorter than len.
            if (tmpT == 0L) {
                break;
            }

            total = tmpT;

            // Uses byte i-1, so bytes 1 and 2 are never read.
            idx = (long) ((double)(dig[i-1] & 0xff) / 255.0 * total);
            if (idx >= total) {
                idx = total - 1;
            }

            tmpT = 0L;
            for (int x = 0; x < 26; x++) {
                long row = mTable.getCount(a, b, x);
                tmpT += row;
                if (tmpT > idx) {
                    resultBuilder.append(Character.toChars(x + (int)'a'));
                    x = 26;
                }
            }
        }

        return resultBuilder.toString();
    }
}
