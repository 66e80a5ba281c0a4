/*
 * Holds int result codes as public compile-time constants, grouped by sign and numeric range.
 * Several names share one value, so a code compared as an int cannot tell them apart, and two
 * equal constants cannot both be case labels in one switch.
 */
package com.d.d;

public class ResultCodes {

	/**
	 * CODE_NEG1102_A and CODE_NEG1102_C are both -1102, and CODE_NEG1101_B equals CODE_NEG1101_z
	 * at the end of the list.
	 */
	public static final int CODE_NEG1102_A = -1102;
	public static final int CODE_NEG1101_B = -1101;
	public static final int CODE_NEG1102_C = -1102;
	public static final int CODE_NEG1103_D = -1103;
	public static final int CODE_NEG1104_E = -1104;
	public static final int CODE_NEG1201_F = -1201;
	public static final int CODE_NEG1202_G = -1202;
	public static final int CODE_NEG1203_H = -1203;
	public static final int CODE_NEG1200_I = -1200;
	public static final int CODE_NEG1201_J = -1201;
	public static final int CODE_NEG1202_K = -1202;
	public static final int CODE_NEG1203_L = -1203;
	public static final int CODE_NEG1204_M = -1204;
	/**
	 * The -1300 codes run without gaps from -1300 to -1305, and the -1400 codes run from -1400 to
	 * -1402.
	 */
	public static final int CODE_NEG1300_N = -1300;
	public static final int CODE_NEG1301_O = -1301;
	public static final int CODE_NEG1302_P = -1302;
	public static final int CODE_NEG1303_Q = -1303;
	public static final int CODE_NEG1304_R = -1304;
	public static final int CODE_NEG1305_S = -1305;
	public static final int CODE_NEG1400_T = -1400;
	public static final int CODE_NEG1401_U = -1401;
	public static final int CODE_NEG1402_V = -1402;
	public static final int CODE_NEG2001_W = -2001;
	public static final int CODE_NEG2002_X = -2002;
	public static final int CODE_NEG3001_Y = -3001;
	public static final int CODE_NEG3002_Z = -3002;
	/**
	 * Positive codes mix with the negative ones; CODE_POS9_a is 9 and CODE_POS12_b further down is
	 * 12.
	 */
	public static final int CODE_POS9_a = 9;
	public static final int CODE_NEG21100_aA = -21100;
	/**
	 * The 100 to 105 values restart in short runs, so 100 appears seven times, 101 six times and
	 * 102 twice.
	 */
	public static final int CODE_POS100_aB = 100;
	public static final int CODE_POS100_aC = 100;
	public static final int CODE_POS100_aD = 100;
	public static final int CODE_POS101_aE = 101;
	public static final int CODE_POS100_aF = 100;
	public static final int CODE_POS101_aG = 101;
	public static final int CODE_POS101_aH = 101;
	public static final int CODE_POS100_aI = 100;
	public static final int CODE_POS101_aJ = 101;
	public static final int CODE_POS102_aK = 102;
	public static final int CODE_POS100_aL = 100;
	public static final int CODE_POS101_aM = 101;
	public static final int CODE_POS102_aN = 102;
	public static final int CODE_POS103_aO = 103;
	public static final int CODE_POS104_aP = 104;
	public static final int CODE_POS105_aQ = 105;
	public static final int CODE_POS100_aR = 100;
	public static final int CODE_POS101_aS = 101;
	/**
	 * CODE_POS50006_aT is the only value above 105 among the positive codes.
	 */
	public static final int CODE_POS50006_aT = 50006;
	public static final int CODE_NEG5001_aa = -5001;
	public static final int CODE_NEG5002_ab = -5002;
	public static final int CODE_NEG1000000_ac = -1000000;
	public static final int CODE_NEG12000_ad = -12000;
	public static final int CODE_NEG13000_ae = -13000;
	/**
	 * The -6000 block counts from -6000 to -6012, then lists -6023, -6021, -6022 and -6023 again,
	 * so CODE_NEG6023_as equals CODE_NEG6023_av.
	 */
	public static final int CODE_NEG6000_af = -6000;
	public static final int CODE_NEG6001_ag = -6001;
	public static final int CODE_NEG6002_ah = -6002;
	public static final int CODE_NEG6003_ai = -6003;
	public static final int CODE_NEG6004_aj = -6004;
	public static final int CODE_NEG6005_ak = -6005;
	public static final int CODE_NEG6006_al = -6006;
	public static final int CODE_NEG6007_am = -6007;
	public static final int CODE_NEG6008_an = -6008;
	public static final int CODE_NEG6009_ao = -6009;
	public static final int CODE_NEG6010_ap = -6010;
	public static final int CODE_NEG6011_aq = -6011;
	public static final int CODE_NEG6012_ar = -6012;
	public static final int CODE_NEG6023_as = -6023;
	public static final int CODE_NEG6021_at = -6021;
	public static final int CODE_NEG6022_au = -6022;
	public static final int CODE_NEG6023_av = -6023;
	public static final int CODE_NEG7000_aw = -7000;
	public static final int CODE_NEG7001_ax = -7001;
	public static final int CODE_NEG20000_ay = -20000;
	public static final int CODE_NEG21000_az = -21000;
	public static final int CODE_POS12_b = 12;
	/**
	 * CODE_POS0_c is zero, so it matches an int field left at its default value.
	 */
	public static final int CODE_POS0_c = 0;
	/**
	 * The small negatives from -2 to -14 skip -1 and -9.
	 */
	public static final int CODE_NEG2_d = -2;
	public static final int CODE_NEG3_e = -3;
	public static final int CODE_NEG4_f = -4;
	public static final int CODE_NEG5_g = -5;
	public static final int CODE_NEG6_h = -6;
	public static final int CODE_NEG7_i = -7;
	public static final int CODE_NEG8_j = -8;
	public static final int CODE_NEG10_k = -10;
	public static final int CODE_NEG11_l = -11;
	public static final int CODE_NEG12_m = -12;
	public static final int CODE_NEG13_n = -13;
	public static final int CODE_NEG14_o = -14;
	public static final int CODE_NEG100_p = -100;
	public static final int CODE_NEG201_q = -201;
	public static final int CODE_NEG202_r = -202;
	/**
	 * The -1001 to -1007 run sits just above the -1101 codes; these values are inlined into
	 * calling classes at compile time, so changing one needs those classes rebuilt.
	 */
	public static final int CODE_NEG1001_s = -1001;
	public static final int CODE_NEG1002_t = -1002;
	public static final int CODE_NEG1003_u = -1003;
	public static final int CODE_NEG1004_v = -1004;
	public static final int CODE_NEG1005_w = -1005;
	public static final int CODE_NEG1006_x = -1006;
	public static final int CODE_NEG1007_y = -1007;
	public static final int CODE_NEG1101_z = -1101;
}
