package org.bridevo.externalstorage;

/**
 * Trigram frequencies over 'a'..'z'; mTotal is the sum of all counts, filled by the two
 * initializers.
 */
public final class TrigramTable {
    public short[][][] mCounts = null;

    public long mTotal = 0L;

    public TrigramTable() {

        mCounts = new short[26][26][26];
        TableInitializerA.initialize(this);
        TableInitializerB.initialize(this);

        for (int i=0;i<26;i++) {
            for (int j=0;j<26;j++) {
                for (int k=0;k<26;k++) {
                    long c = getCount(i, j, k);
                    mTotal += c;
                }
            }
        }
    }

    public final void setCount(int i, int j, int k, short v) {
        mCounts[i][j][k] = v;
    }

    public final long getCount(int i, int j, int k) {
        return mCounts[i][j][k];
    }
}
