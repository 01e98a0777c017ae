/*
 * Names the positions of the strings in ResTable's array: JSQLHelpN is index N-1, and
 * JSQLMissingName is 33, the last entry.
 */
package com.borland.sqltools;

public interface ResIndex {
    /**
     * Changing any value here requires moving the matching ResTable entry too.
     */
    final static int
    JSQLMissingName=33,
    JSQLHelp33=32, JSQLHelp32=31, JSQLHelp31=30, JSQLHelp30=29, JSQLHelp29=28,
    JSQLHelp28=27, JSQLHelp27=26, JSQLHelp26=25, JSQLHelp25=24, JSQLHelp24=23,
    JSQLHelp23=22, JSQLHelp22=21, JSQLHelp21=20, JSQLHelp20=19, JSQLHelp19=18,
    JSQLHelp18=17, JSQLHelp17=16, JSQLHelp16=15, JSQLHelp15=14, JSQLHelp14=13,
    JSQLHelp13=12, JSQLHelp12=11, JSQLHelp11=10, JSQLHelp10=9, JSQLHelp9=8,
    JSQLHelp8=7, JSQLHelp7=6, JSQLHelp6=5, JSQLHelp5=4, JSQLHelp4=3,
    JSQLHelp3=2, JSQLHelp2=1, JSQLHelp1=0;
}
