/*
 * Static lookup tables that turn numeric levels, item ids and codes into Android resource ids
 * (drawables and strings) or into other plain integer codes. Each method is an independent switch
 * or if chain with no shared state, so the methods can be called in any order from any thread. The
 * only shared member is the public static rankTitles array, which the methods here never read.
 * When the input is unknown, some methods return 0, which Android never assigns as a resource id,
 * and others return a fallback resource, so callers must know which behaviour they get.
 */
package com.welvidor.natives.zcommon.util;

import com.welvidor.natives.ivp.R;

/**
 * Holds only static members and is never instantiated by its own code; adding a new level or item
 * means adding both a case here and the matching resource, or the build fails on the missing R
 * field.
 */
public class BadgeResources {

	/**
	 * Returns the VIP badge drawable for a level. -1 gets the vip0 image, 0 gets no image (returns
	 * 0), 1 to 10 get the drawable with the same number, and every other value falls to vip11. For
	 * example, 7 gives vip7, while both 15 and -5 give vip11. Callers must test for 0 before
	 * setting an image.
	 */
	public static int getVipIcon(int vipLevel) {

		// Every branch assigns ret, so this initial 0 never survives on its own; the only 0 result
		// comes from the explicit case 0.
		int ret = 0;
		switch (vipLevel) {
		case -1:
			ret = R.drawable.ivp_common_vip0;
			break;
		case 0:
			// Level 0 deliberately yields no drawable while -1 yields the vip0 image, so the two
			// are not interchangeable.
			ret = 0;
			break;
		case 1:
			ret = R.drawable.ivp_common_vip1;
			break;
		case 2:
			ret = R.drawable.ivp_common_vip2;
			break;
		case 3:
			ret = R.drawable.ivp_common_vip3;
			break;
		case 4:
			ret = R.drawable.ivp_common_vip4;
			break;
		case 5:
			ret = R.drawable.ivp_common_vip5;
			break;
		case 6:
			ret = R.drawable.ivp_common_vip6;
			break;
		case 7:
			ret = R.drawable.ivp_common_vip7;
			break;
		case 8:
			ret = R.drawable.ivp_common_vip8;
			break;
		case 9:
			ret = R.drawable.ivp_common_vip9;
			break;
		case 10:
			ret = R.drawable.ivp_common_vip10;
			break;
		default:
			// The default catches both levels above 10 and any negative level other than -1, so a
			// corrupt negative value shows the top badge.
			ret = R.drawable.ivp_common_vip11;
			break;
		}
		return ret;
	}

	// 勋爵头衔
	public static String[] rankTitles = {"草民", "杂役", "短工", "长工", "账房",
		"管家", "富农", "地主", "衙役", "捕快", "捕头", "师爷", "县令", "通判", "御史", "千户",
		"知府", "府尹", "巡抚", "总督", "尚书", "太师", "丞相", "国公", "亲王", "国王", "皇帝",
		"仙君", "龙王", "天王", "如来", "盘古", "天神", "神将", "神王"};
	
	/**
	 * Maps a wealth level to its badge with a one-step offset: level n returns richlevel_(n+1) for
	 * n from 0 to 33, so 0 gives richlevel_01 and 9 gives richlevel_10. The result is never 0,
	 * because every out-of-range value takes the default.
	 */
	public static int getRichLevelIcon(int richLevel) {
		int ret = 0;

		switch (richLevel) {
		case 0:
			ret = R.drawable.ivp_common_richlevel_01;
			break;
		case 1:
			ret = R.drawable.ivp_common_richlevel_02;
			break;
		case 2:
			ret = R.drawable.ivp_common_richlevel_03;
			break;
		case 3:
			ret = R.drawable.ivp_common_richlevel_04;
			break;
		case 4:
			ret = R.drawable.ivp_common_richlevel_05;
			break;
		case 5:
			ret = R.drawable.ivp_common_richlevel_06;
			break;
		case 6:
			ret = R.drawable.ivp_common_richlevel_07;
			break;
		case 7:
			ret = R.drawable.ivp_common_richlevel_08;
			break;
		case 8:
			ret = R.drawable.ivp_common_richlevel_09;
			break;
		case 9:
			ret = R.drawable.ivp_common_richlevel_10;
			break;
		case 10:
			ret = R.drawable.ivp_common_richlevel_11;
			break;
		case 11:
			ret = R.drawable.ivp_common_richlevel_12;
			break;
		case 12:
			ret = R.drawable.ivp_common_richlevel_13;
			break;
		case 13:
			ret = R.drawable.ivp_common_richlevel_14;
			break;
		case 14:
			ret = R.drawable.ivp_common_richlevel_15;
			break;
		case 15:
			ret = R.drawable.ivp_common_richlevel_16;
			break;
		case 16:
			ret = R.drawable.ivp_common_richlevel_17;
			break;
			
		case 17:
			ret = R.drawable.ivp_common_richlevel_18;
			break;
		case 18:
			ret = R.drawable.ivp_common_richlevel_19;
			break;
		case 19:
			ret = R.drawable.ivp_common_richlevel_20;
			break;
		case 20:
			ret = R.drawable.ivp_common_richlevel_21;
			break;
		case 21:
			ret = R.drawable.ivp_common_richlevel_22;
			break;
		case 22:
			ret = R.drawable.ivp_common_richlevel_23;
			break;
		case 23:
			ret = R.drawable.ivp_common_richlevel_24;
			break;
		case 24:
			ret = R.drawable.ivp_common_richlevel_25;
			break;
		case 25:
			ret = R.drawable.ivp_common_richlevel_26;
			break;
		case 26:
			ret = R.drawable.ivp_common_richlevel_27;
			break;
			
		case 27:
			ret = R.drawable.ivp_common_richlevel_28;
			break;
		case 28:
			ret = R.drawable.ivp_common_richlevel_29;
			break;
		case 29:
			ret = R.drawable.ivp_common_richlevel_30;
			break;
		case 30:
			ret = R.drawable.ivp_common_richlevel_31;
			break;
			
		case 31:
			ret = R.drawable.ivp_common_richlevel_32;
			break;
		case 32:
			ret = R.drawable.ivp_common_richlevel_33;
			break;
		case 33:
			ret = R.drawable.ivp_common_richlevel_34;
			break;

		default:
			// Any level of 34 or above, and any negative level, lands here; 34, 40 and -1 all show
			// richlevel_35.
			ret = R.drawable.ivp_common_richlevel_35;
			break;
		}

		return ret;
	}

	/**
	 * Maps a host level to its badge with the same one-step offset as the wealth badges: level n
	 * returns hostlevel_(n+1) for n from 0 to 39, so 39 gives hostlevel_40. Every other value,
	 * including negatives, gets hostlevel_44, so the result is never 0.
	 */
	public static int getHostLevelIcon(int hostLevel) {
		int ret = 0;

		switch (hostLevel) {
		case 0:
			ret = R.drawable.ivp_common_hostlevel_01;
			break;
		case 1:
			ret = R.drawable.ivp_common_hostlevel_02;
			break;
		case 2:
			ret = R.drawable.ivp_common_hostlevel_03;
			break;
		case 3:
			ret = R.drawable.ivp_common_hostlevel_04;
			break;
		case 4:
			ret = R.drawable.ivp_common_hostlevel_05;
			break;
		case 5:
			ret = R.drawable.ivp_common_hostlevel_06;
			break;
		case 6:
			ret = R.drawable.ivp_common_hostlevel_07;
			break;
		case 7:
			ret = R.drawable.ivp_common_hostlevel_08;
			break;
		case 8:
			ret = R.drawable.ivp_common_hostlevel_09;
			break;
		case 9:
			ret = R.drawable.ivp_common_hostlevel_10;
			break;
		case 10:
			ret = R.drawable.ivp_common_hostlevel_11;
			break;
		case 11:
			ret = R.drawable.ivp_common_hostlevel_12;
			break;
		case 12:
			ret = R.drawable.ivp_common_hostlevel_13;
			break;
		case 13:
			ret = R.drawable.ivp_common_hostlevel_14;
			break;
		case 14:
			ret = R.drawable.ivp_common_hostlevel_15;
			break;
		case 15:
			ret = R.drawable.ivp_common_hostlevel_16;
			break;
		case 16:
			ret = R.drawable.ivp_common_hostlevel_17;
			break;
		case 17:
			ret = R.drawable.ivp_common_hostlevel_18;
			break;
		case 18:
			ret = R.drawable.ivp_common_hostlevel_19;
			break;
		case 19:
			ret = R.drawable.ivp_common_hostlevel_20;
			break;
		case 20:
			ret = R.drawable.ivp_common_hostlevel_21;
			break;
		case 21:
			ret = R.drawable.ivp_common_hostlevel_22;
			break;
		case 22:
			ret = R.drawable.ivp_common_hostlevel_23;
			break;
		case 23:
			ret = R.drawable.ivp_common_hostlevel_24;
			break;
		case 24:
			ret = R.drawable.ivp_common_hostlevel_25;
			break;
		case 25:
			ret = R.drawable.ivp_common_hostlevel_26;
			break;
		case 26:
			ret = R.drawable.ivp_common_hostlevel_27;
			break;
		case 27:
			ret = R.drawable.ivp_common_hostlevel_28;
			break;
		case 28:
			ret = R.drawable.ivp_common_hostlevel_29;
			break;
		case 29:
			ret = R.drawable.ivp_common_hostlevel_30;
			break;
		case 30:
			ret = R.drawable.ivp_common_hostlevel_31;
			break;
		case 31:
			ret = R.drawable.ivp_common_hostlevel_32;
			break;
		case 32:
			ret = R.drawable.ivp_common_hostlevel_33;
			break;
		case 33:
			ret = R.drawable.ivp_common_hostlevel_34;
			break;
		case 34:
			ret = R.drawable.ivp_common_hostlevel_35;
			break;
		case 35:
			ret = R.drawable.ivp_common_hostlevel_36;
			break;
		case 36:
			ret = R.drawable.ivp_common_hostlevel_37;
			break;
		case 37:
			ret = R.drawable.ivp_common_hostlevel_38;
			break;
		case 38:
			ret = R.drawable.ivp_common_hostlevel_39;
			break;
		case 39:
			ret = R.drawable.ivp_common_hostlevel_40;
			break;

		default:
			// The fallback jumps straight to hostlevel_44; levels 40 and up all share this one
			// image, and suffixes 41 to 43 are not referenced by this method.
			ret = R.drawable.ivp_common_hostlevel_44;
			break;
		}

		return ret;
	}
	
	/**
	 * Returns the string resource holding a car's display name. The known ids come in groups,
	 * 12–30, 1001–1014, 2001–2003, 3001–3007 and 4001–4008, and each id maps to the string whose
	 * suffix is the same number. Any other id, such as 31 or 1015, returns 0, which must be
	 * checked before it is passed to getString.
	 */
	public static int getCarNameId(int carId) {
		int ret = 0;
		switch (carId) {
		case 12:
			ret = R.string.imi_car_name_id_12;
			break;
		case 13:
			ret = R.string.imi_car_name_id_13;
			break;
		case 14:
			ret = R.string.imi_car_name_id_14;
			break;
		case 15:
			ret = R.string.imi_car_name_id_15;
			break;
		case 16:
			ret = R.string.imi_car_name_id_16;
			break;
		case 17:
			ret = R.string.imi_car_name_id_17;
			break;
		case 18:
			ret = R.string.imi_car_name_id_18;
			break;
		case 19:
			ret = R.string.imi_car_name_id_19;
			break;
		case 20:
			ret = R.string.imi_car_name_id_20;
			break;
		case 21:
			ret = R.string.imi_car_name_id_21;
			break;
		case 22:
			ret = R.string.imi_car_name_id_22;
			break;
		case 23:
			ret = R.string.imi_car_name_id_23;
			break;
		case 24:
			ret = R.string.imi_car_name_id_24;
			break;
		case 25:
			ret = R.string.imi_car_name_id_25;
			break;
		case 26:
			ret = R.string.imi_car_name_id_26;
			break;
		case 27:
			ret = R.string.imi_car_name_id_27;
			break;
		case 28:
			ret = R.string.imi_car_name_id_28;
			break;
		case 29:
			ret = R.string.imi_car_name_id_29;
			break;
		case 30:
			ret = R.string.imi_car_name_id_30;
			break;
		case 1001:
			ret = R.string.imi_car_name_id_1001;
			break;
		case 1002:
			ret = R.string.imi_car_name_id_1002;
			break;
		case 1003:
			ret = R.string.imi_car_name_id_1003;
			break;
		case 1004:
			ret = R.string.imi_car_name_id_1004;
			break;
		case 1005:
			ret = R.string.imi_car_name_id_1005;
			break;
		case 1006:
			ret = R.string.imi_car_name_id_1006;
			break;
		case 1007:
			ret = R.string.imi_car_name_id_1007;
			break;
		case 1008:
			ret = R.string.imi_car_name_id_1008;
			break;
		case 1009:
			ret = R.string.imi_car_name_id_1009;
			break;
		case 1010:
			ret = R.string.imi_car_name_id_1010;
			break;
		case 1011:
			ret = R.string.imi_car_name_id_1011;
			break;
		case 1012:
			ret = R.string.imi_car_name_id_1012;
			break;
		case 1013:
			ret = R.string.imi_car_name_id_1013;
			break;
		case 1014:
			ret = R.string.imi_car_name_id_1014;
			break;
		case 2001:
			ret = R.string.imi_car_name_id_2001;
			break;
		case 2002:
			ret = R.string.imi_car_name_id_2002;
			break;
		case 2003:
			ret = R.string.imi_car_name_id_2003;
			break;
		case 3001:
			ret = R.string.imi_car_name_id_3001;
			break;
		case 3002:
			ret = R.string.imi_car_name_id_3002;
			break;
		case 3003:
			ret = R.string.imi_car_name_id_3003;
			break;
		case 3004:
			ret = R.string.imi_car_name_id_3004;
			break;
		case 3005:
			ret = R.string.imi_car_name_id_3005;
			break;
		case 3006:
			ret = R.string.imi_car_name_id_3006;
			break;
		case 3007:
			ret = R.string.imi_car_name_id_3007;
			break;
		case 4001:
			ret = R.string.imi_car_name_id_4001;
			break;
		case 4002:
			ret = R.string.imi_car_name_id_4002;
			break;
		case 4003:
			ret = R.string.imi_car_name_id_4003;
			break;
		case 4004:
			ret = R.string.imi_car_name_id_4004;
			break;
		case 4005:
			ret = R.string.imi_car_name_id_4005;
			break;
		case 4006:
			ret = R.string.imi_car_name_id_4006;
			break;
		case 4007:
			ret = R.string.imi_car_name_id_4007;
			break;
		case 4008:
			ret = R.string.imi_car_name_id_4008;
			break;
		// Unknown car ids leave ret at 0.
		default:
			break;
		}
		return ret;
	}

	/**
	 * Returns the seal drawable for a code. Known codes form the groups 4001–4008, 4011–4030,
	 * 4101–4112, 4201–4212 and 4301–4312, each mapping to the drawable with the same suffix. Gaps
	 * such as 4009, 4010, 4031 or 4113 are not matched.
	 */
	public static int getSealIcon(int code) {
		// Starting from the 4001 seal makes it the fallback, so an unmatched code shows that seal
		// instead of returning 0; for example, code 5000 yields the same image as 4001.
		int ret = R.drawable.ivp_common_seal_4001;

		switch (code) {
		case 4001:
			ret = R.drawable.ivp_common_seal_4001;
			break;
		case 4002:
			ret = R.drawable.ivp_common_seal_4002;
			break;
		case 4003:
			ret = R.drawable.ivp_common_seal_4003;
			break;
		case 4004:
			ret = R.drawable.ivp_common_seal_4004;
			break;
		case 4005:
			ret = R.drawable.ivp_common_seal_4005;
			break;
		case 4006:
			ret = R.drawable.ivp_common_seal_4006;
			break;
		case 4007:
			ret = R.drawable.ivp_common_seal_4007;
			break;
		case 4008:
			ret = R.drawable.ivp_common_seal_4008;
			break;
		case 4011:
			ret = R.drawable.ivp_common_seal_4011;
			break;
		case 4012:
			ret = R.drawable.ivp_common_seal_4012;
			break;
		case 4013:
			ret = R.drawable.ivp_common_seal_4013;
			break;
		case 4014:
			ret = R.drawable.ivp_common_seal_4014;
			break;
		case 4015:
			ret = R.drawable.ivp_common_seal_4015;
			break;
		case 4016:
			ret = R.drawable.ivp_common_seal_4016;
			break;
		case 4017:
			ret = R.drawable.ivp_common_seal_4017;
			break;
		case 4018:
			ret = R.drawable.ivp_common_seal_4018;
			break;
		case 4019:
			ret = R.drawable.ivp_common_seal_4019;
			break;
		case 4020:
			ret = R.drawable.ivp_common_seal_4020;
			break;
		case 4021:
			ret = R.drawable.ivp_common_seal_4021;
			break;
		case 4022:
			ret = R.drawable.ivp_common_seal_4022;
			break;
		case 4023:
			ret = R.drawable.ivp_common_seal_4023;
			break;
		case 4024:
			ret = R.drawable.ivp_common_seal_4024;
			break;
		case 4025:
			ret = R.drawable.ivp_common_seal_4025;
			break;
		case 4026:
			ret = R.drawable.ivp_common_seal_4026;
			break;
		case 4027:
			ret = R.drawable.ivp_common_seal_4027;
			break;
		case 4028:
			ret = R.drawable.ivp_common_seal_4028;
			break;
		case 4029:
			ret = R.drawable.ivp_common_seal_4029;
			break;
		case 4030:
			ret = R.drawable.ivp_common_seal_4030;
			break;
		case 4101:
			ret = R.drawable.ivp_common_seal_4101;
			break;
		case 4102:
			ret = R.drawable.ivp_common_seal_4102;
			break;
		case 4103:
			ret = R.drawable.ivp_common_seal_4103;
			break;
		case 4104:
			ret = R.drawable.ivp_common_seal_4104;
			break;
		case 4105:
			ret = R.drawable.ivp_common_seal_4105;
			break;
		case 4106:
			ret = R.drawable.ivp_common_seal_4106;
			break;
		case 4107:
			ret = R.drawable.ivp_common_seal_4107;
			break;
		case 4108:
			ret = R.drawable.ivp_common_seal_4108;
			break;
		case 4109:
			ret = R.drawable.ivp_common_seal_4109;
			break;
		case 4110:
			ret = R.drawable.ivp_common_seal_4110;
			break;
		case 4111:
			ret = R.drawable.ivp_common_seal_4111;
			break;
		case 4112:
			ret = R.drawable.ivp_common_seal_4112;
			break;
			
		case 4201:
			ret = R.drawable.ivp_common_seal_4201;
			break;
		case 4202:
			ret = R.drawable.ivp_common_seal_4202;
			break;
		case 4203:
			ret = R.drawable.ivp_common_seal_4203;
			break;
		case 4204:
			ret = R.drawable.ivp_common_seal_4204;
			break;
		case 4205:
			ret = R.drawable.ivp_common_seal_4205;
			break;
		case 4206:
			ret = R.drawable.ivp_common_seal_4206;
			break;
		case 4207:
			ret = R.drawable.ivp_common_seal_4207;
			break;
		case 4208:
			ret = R.drawable.ivp_common_seal_4208;
			break;
		case 4209:
			ret = R.drawable.ivp_common_seal_4209;
			break;
		case 4210:
			ret = R.drawable.ivp_common_seal_4210;
			break;
		case 4211:
			ret = R.drawable.ivp_common_seal_4211;
			break;
		case 4212:
			ret = R.drawable.ivp_common_seal_4212;
			break;
			
		case 4301:
			ret = R.drawable.ivp_common_seal_4301;
			break;
		case 4302:
			ret = R.drawable.ivp_common_seal_4302;
			break;
		case 4303:
			ret = R.drawable.ivp_common_seal_4303;
			break;
		case 4304:
			ret = R.drawable.ivp_common_seal_4304;
			break;
		case 4305:
			ret = R.drawable.ivp_common_seal_4305;
			break;
		case 4306:
			ret = R.drawable.ivp_common_seal_4306;
			break;
		case 4307:
			ret = R.drawable.ivp_common_seal_4307;
			break;
		case 4308:
			ret = R.drawable.ivp_common_seal_4308;
			break;
		case 4309:
			ret = R.drawable.ivp_common_seal_4309;
			break;
		case 4310:
			ret = R.drawable.ivp_common_seal_4310;
			break;
		case 4311:
			ret = R.drawable.ivp_common_seal_4311;
			break;
		case 4312:
			ret = R.drawable.ivp_common_seal_4312;
			break;

		// No assignment here, so ret keeps the 4001 seal set at the top.
		default:
			break;
		}

		return ret;
	}

	/**
	 * Turns a zero-based position into the one-based index badge: idx 0 gives index_1 and idx 9
	 * gives index_10. Anything outside 0 to 9, such as 10 or -1, returns 0, so only the first ten
	 * positions get a badge.
	 */
	public static int getIndexIcon(int idx) {
		int leftSeat = 0;

		if (idx == 0) {
			leftSeat = R.drawable.ivp_common_index_1;
		} else if (idx == 1) {
			leftSeat = R.drawable.ivp_common_index_2;
		} else if (idx == 2) {
			leftSeat = R.drawable.ivp_common_index_3;
		} else if (idx == 3) {
			leftSeat = R.drawable.ivp_common_index_4;
		} else if (idx == 4) {
			leftSeat = R.drawable.ivp_common_index_5;
		} else if (idx == 5) {
			leftSeat = R.drawable.ivp_common_index_6;
		} else if (idx == 6) {
			leftSeat = R.drawable.ivp_common_index_7;
		} else if (idx == 7) {
			leftSeat = R.drawable.ivp_common_index_8;
		} else if (idx == 8) {
			leftSeat = R.drawable.ivp_common_index_9;
		} else if (idx == 9) {
			leftSeat = R.drawable.ivp_common_index_10;
		}
		// Still 0 when no branch matched, which signals that no badge applies.
		return leftSeat;
	}

	/**
	 * Only four gift ids, 1503, 1512, 1628 and 1808, have a drawable returned here; every other id
	 * returns 0, and the caller has to handle that case.
	 */
	public static int getGiftIcon(int cid) {

		int ret = 0;

		switch (cid) {
		case 1503:
			ret = R.drawable.ivp_common_gift_1503;
			break;
		case 1512:
			ret = R.drawable.ivp_common_gift_1512;
			break;
		case 1628:
			ret = R.drawable.ivp_common_gift_1628;
			break;
		case 1808:
			ret = R.drawable.ivp_common_gift_1808;
			break;
		default:
			break;
		}

		return ret;
	}

	/**
	 * Maps a rank to a medal code, a plain number and not a resource id. Only ranks 23 to 32
	 * produce a non-zero code, and any other rank returns 0. Ranks 23 and 24 share code 104, and
	 * the codes do not rise steadily: 26 gives 132, 31 gives 131 and 32 gives 133.
	 */
	public static int getMedalCode(int rank) {

		int result = 0;

		switch (rank) {
		case 23:
			result = 104;
			break;
		case 24:
			result = 104;
			break;
		case 25:
			result = 105;
			break;
		case 26:
			result = 132;
			break;
		case 28:
			result = 107;
			break;
		case 29:
			result = 108;
			break;
		case 30:
			result = 109;
			break;
		case 31:
			result = 131;
			break;
		case 32:
			result = 133;
			break;
		// Although this case is listed last, switch matching does not depend on the order of the
		// cases, so rank 27 still maps to 106, between 25's 105 and 28's 107.
		case 27:
			result = 106;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Maps an index to an effect code. Indexes 1 to 10 give 119 plus the index, so 1 gives 120 and
	 * 10 gives 129. Index 11 is a special case, and every other value, including 0, negatives and
	 * 12 and up, returns 0.
	 */
	public static int getEffectCode(int index) {

		int result = 0;

		switch (index) {
		case 1:
			result = 120;
			break;
		case 2:
			result = 121;
			break;
		case 3:
			result = 122;
			break;
		case 4:
			result = 123;
			break;
		case 5:
			result = 124;
			break;
		case 6:
			result = 125;
			break;
		case 7:
			result = 126;
			break;
		case 8:
			result = 127;
			break;
		case 9:
			result = 128;
			break;
		case 10:
			result = 129;
			break;
		case 11:
			// Index 11 breaks the 119-plus-index pattern; it returns 20000, not 130.
			result = 20000;
			break;
		default:
			break;
		}
		return result;
	}
	
}
