/*
 * Static helpers for a fruit-machine screen that turn game integers into drawables or labels on
 * Android views passed in by the caller. Slot indices from 0 to 17 feed two methods:
 * mapSlotToFruit reduces a slot to a fruit id from 1 to 6, and setFruitSizeBackground picks a
 * small or big image from the slot plus a second counter's parity. Fruit ids from 1 to 6 then
 * drive setFruitBackground, getFruitName and the coin routing in the two applyCoins methods, which
 * format amounts through setCoinText. No state is kept between calls, and every value outside a
 * method's handled cases leaves the view untouched or yields 0 or an empty string.
 */
package com.welvidor.natives.zcommon.mobilegame;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless utility class whose methods are all static, so it is used without an instance.
 */
public class FruitGameHelper {
	/**
	 * 获得水果类型
	 * @param index
	 * @return
	 */
	public static int mapSlotToFruit(int index) {
		// Default result for slots with no fruit: within 0 to 17 these are slots 1, 7, 10, 14 and
		// 16, and any other index also returns 0.
		int fruit = 0;
		// Eight slots share fruit 1, so mapSlotToFruit(11) and mapSlotToFruit(2) both return 1;
		// the same eight indices appear in setFruitSizeBackground's first branch.
		if(index == 2 || index == 4 || index == 6 || index == 8 ||
			index == 11 ||index == 13 ||index == 15 || index == 17) {
			fruit = 1;
		} else if(index == 9) {
			fruit = 2;
		} else if(index == 12) {
			fruit = 3;
		} else if(index == 0) {
			fruit = 4;
		} else if(index == 5) {
			fruit = 5;
		} else if(index == 3) {
			fruit = 6;
		}
		return fruit;
	}
	
	/**
	 * 获得水果背景
	 * 
	 * 1：苹果
	 * 2：葡萄
	 * 3：橙
	 * 4：草莓
	 * 5：菠萝
	 * 6：香蕉
	 * 7：梨
	 * 8：西瓜
	 * 9：樱桃
	 * 
	 * @param view
	 * @param type
	 */
	public static void setFruitBackground(View view, int type) {
		// Handles types 1 to 9 in the order of the javadoc list; mapSlotToFruit only produces 1 to
		// 6, so 7 to 9 come from other callers, and 0 or any other value leaves the background as
		// it was. Example: slot 5 maps to 5 and shows the pineapple drawable.
		switch(type) {
		case 1:
			view.setBackgroundResource(R.drawable.ivp_game_fruit_apple);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.ivp_game_fruit_grape);
			break;
		case 3:
			view.setBackgroundResource(R.drawable.ivp_game_fruit_orange);
			break;
		case 4:
			view.setBackgroundResource(R.drawable.ivp_game_fruit_strawberry);
			break;
		case 5:
			view.setBackgroundResource(R.drawable.ivp_game_fruit_pineapple);
			break;
		case 6:
			view.setBackgroundResource(R.drawable.ivp_game_fruit_banana);
			break;
		case 7:
			view.setBackgroundResource(R.drawable.ivp_game_fruit_pear);
			break;
		case 8:
			view.setBackgroundResource(R.drawable.ivp_game_fruit_melon);
			break;
		case 9:
			view.setBackgroundResource(R.drawable.ivp_game_fruit_cherry);
			break;
		}
	}
	
	/**
	 * 设置最中间图标背景(即奖品) 
	 * 
	 * @param iv
	 * @param type
	 */
	public static void setPrizeBackground(ImageView iv, int type) {
		// One drawable per type from 0 to 9; a value outside that range sets nothing, so the
		// previous prize image stays visible.
		if(type == 0) {
			iv.setBackgroundResource(R.drawable.ivp_game_fruit_prize_0);
		} else if(type == 1) {
			iv.setBackgroundResource(R.drawable.ivp_game_fruit_prize_1);
		} else if(type == 2) {
			iv.setBackgroundResource(R.drawable.ivp_game_fruit_prize_2);
		} else if(type == 3) {
			iv.setBackgroundResource(R.drawable.ivp_game_fruit_prize_3);
		} else if(type == 4) {
			iv.setBackgroundResource(R.drawable.ivp_game_fruit_prize_4);
		} else if(type == 5) {
			iv.setBackgroundResource(R.drawable.ivp_game_fruit_prize_5);
		} else if(type == 6) {
			iv.setBackgroundResource(R.drawable.ivp_game_fruit_prize_6);
		} else if(type == 7) {
			iv.setBackgroundResource(R.drawable.ivp_game_fruit_prize_7);
		} else if(type == 8) {
			iv.setBackgroundResource(R.drawable.ivp_game_fruit_prize_8);
		} else if(type == 9) {
			iv.setBackgroundResource(R.drawable.ivp_game_fruit_prize_9);
		}
	}
	
	/**
	 * 
	 * 设置水果图标大小
	 * 
	 */
	public static void setFruitSizeBackground(ImageView iv, int type, int index) {
		// Despite its name, type is matched against slot indices (the same ones mapSlotToFruit
		// tests), not against fruit ids from 1 to 6, so callers must pass the raw slot. Slots 1,
		// 7, 10, 14 and 16 match no branch and leave the view unchanged.
		if(type == 2 || type == 4 || type == 6 || type == 8 || type == 11 || type == 13 ||
				type == 15 || type == 17) {
			// Even index picks the small image and odd the big one, so stepping index by one per
			// frame alternates the two. Example: type 12 with index 3 gives the big orange. A
			// negative odd index gives remainder -1, which still lands in the big branch.
			if(index % 2 == 0) {
				iv.setBackgroundResource(R.drawable.ivp_game_fruit_apple_small);
			} else {
				iv.setBackgroundResource(R.drawable.ivp_game_fruit_apple_big);
			}
		} else if(type == 9){
			if(index % 2 == 0) {
				iv.setBackgroundResource(R.drawable.ivp_game_fruit_grape_small);
			} else {
				iv.setBackgroundResource(R.drawable.ivp_game_fruit_grape_big);
			}
		} else if(type == 12){
			if(index % 2 == 0) {
				iv.setBackgroundResource(R.drawable.ivp_game_fruit_orange_small);
			} else {
				iv.setBackgroundResource(R.drawable.ivp_game_fruit_orange_big);
			}
		} else if(type == 0){
			if(index % 2 == 0) {
				iv.setBackgroundResource(R.drawable.ivp_game_fruit_strawberry_small);
			} else {
				iv.setBackgroundResource(R.drawable.ivp_game_fruit_strawberry_big);
			}
		} else if(type == 5){
			if(index % 2 == 0) {
				iv.setBackgroundResource(R.drawable.ivp_game_fruit_pineapple_small);
			} else {
				iv.setBackgroundResource(R.drawable.ivp_game_fruit_pineapple_big);
			}
		} else if(type == 3){
			if(index % 2 == 0) {
				iv.setBackgroundResource(R.drawable.ivp_game_fruit_banana_small);
			} else {
				iv.setBackgroundResource(R.drawable.ivp_game_fruit_banana_big);
			}
		}
	}
	
	/**
	 * 设置计时数字
	 * iv1:十位数字
	 * iv2:个位数字
	 * 
	 * @param iv1
	 * @param iv2
	 * @param index
	 */
	public static void setTimerBackground(ImageView iv1, ImageView iv2, int index) {
		// Shows a number from 1 to 35 as two digit images, tens in iv1 and units in iv2. Example:
		// 27 sets timer2 on iv1 and timer7 on iv2. Index 0, negative values and anything above 35
		// match no case, so both views keep whatever digits they showed last.
		switch(index) {
		case 1:
			// A resource id of 0 removes iv1's background, so numbers 1 to 9 show no leading zero
			// instead of a "0" tens digit.
			iv1.setBackgroundResource(0);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			break;
		case 2:
			iv1.setBackgroundResource(0);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			break;
		case 3:
			iv1.setBackgroundResource(0);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer3);
			break;
		case 4:
			iv1.setBackgroundResource(0);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer4);
			break;
		case 5:
			iv1.setBackgroundResource(0);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer5);
			break;
		case 6:
			iv1.setBackgroundResource(0);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer6);
			break;
		case 7:
			iv1.setBackgroundResource(0);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer7);
			break;
		case 8:
			iv1.setBackgroundResource(0);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer8);
			break;
		case 9:
			iv1.setBackgroundResource(0);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer9);
			break;
		// From 10 upward the tens view gets a digit; 10 is the first case where iv2 uses the
		// timer0 image.
		case 10:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer0);
			break;
		case 11:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			break;
		case 12:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			break;
		case 13:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer3);
			break;
		case 14:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer4);
			break;
		case 15:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer5);
			break;
		case 16:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer6);
			break;
		case 17:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer7);
			break;
		case 18:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer8);
			break;
		case 19:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer9);
			break;
		case 20:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer0);
			break;
		case 21:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			break;
		case 22:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			break;
		case 23:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer3);
			break;
		case 24:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer4);
			break;
		case 25:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer5);
			break;
		case 26:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer6);
			break;
		case 27:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer7);
			break;
		case 28:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer8);
			break;
		case 29:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer9);
			break;
		// 30 to 35 are the highest values handled; 36 and above fall through with no change.
		case 30:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer3);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer0);
			break;
		case 31:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer3);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer1);
			break;
		case 32:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer3);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer2);
			break;
		case 33:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer3);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer3);
			break;
		case 34:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer3);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer4);
			break;
		case 35:
			iv1.setBackgroundResource(R.drawable.ivp_game_fruit_timer3);
			iv2.setBackgroundResource(R.drawable.ivp_game_fruit_timer5);
			break;
		}
	}
	
	/**
	 * 设置硬币文字显示
	 * 
	 * @param iv
	 * @param text
	 */
	public static void setCoinText(TextView iv, int text) {
		// Only four exact amounts get a label, using Chinese thousand and ten-thousand units
		// (10000 becomes "1万", 100000 becomes "10万"). Any other amount, such as 2000, leaves the
		// view's existing text, so a stale label can remain.
		switch(text) {
		case 1000:
			iv.setText("1千");
			break;
		case 5000:
			iv.setText("5千");
			break;
		case 10000:
			iv.setText("1万");
			break;
		case 100000:
			iv.setText("10万");
			break;
		}
	}
	
	/**
	 * 设置水果机硬币文字
	 * 
	 * @param coinArr
	 */
	public static void applyCoinsFromArray(JSONArray coinArr, TextView coinView0, TextView coinView1, TextView coinView2, 
			TextView coinView3, TextView coinView4, TextView coinView5) {
		// The try wraps the whole loop, so a JSONException on one entry, such as a missing "coin"
		// key or a non-numeric value, stops all later entries while labels already set by earlier
		// entries stay.
		try {
			// A null array changes nothing, and an empty array runs the loop zero times.
			if(coinArr != null) {
				for(int i = 0; i < coinArr.length(); i++) {
					// The element is cast directly, so a non-object element raises
					// ClassCastException, which the JSONException handler does not catch and which
					// therefore reaches the caller.
					JSONObject coinObj = (JSONObject)coinArr.get(i);
					int fruitId = coinObj.getInt("fruitId");
					int coinId = coinObj.getInt("coin");
					// Fruit id k goes to coinView(k-1), so id 1 fills coinView0 and id 6 fills
					// coinView5; other ids are skipped. If two entries share an id, the later one
					// wins only when its amount is one setCoinText formats; for example a later
					// 2000 leaves an earlier "5千" in place.
					switch(fruitId) {
                    case 1:
                    	setCoinText(coinView0, coinId);
                        break;
                    case 2:
                    	setCoinText(coinView1, coinId);
                        break;
                    case 3:
                    	setCoinText(coinView2, coinId);
                        break;
                    case 4:
                    	setCoinText(coinView3, coinId);
                        break;
                    case 5:
                    	setCoinText(coinView4, coinId);
                        break;
                    case 6:
                    	setCoinText(coinView5, coinId);
                        break;
					}
				}
			}
		} catch(JSONException e) {
		}
	}
	
	/**
	 * Single-entry form of applyCoinsFromArray with the same fruitId routing and the same six
	 * views. A null object does nothing, and a missing or non-integer key throws JSONException
	 * before any view is touched; that exception is swallowed.
	 */
	public static void applyCoinsFromObject(JSONObject coinObj, TextView coinView0, TextView coinView1, TextView coinView2, 
			TextView coinView3, TextView coinView4, TextView coinView5) {
		try {
			if(coinObj != null) {
				int fruitId = coinObj.getInt("fruitId");
				int coinId = coinObj.getInt("coin");
				switch(fruitId) {
                case 1:
                	setCoinText(coinView0, coinId);
                    break;
                case 2:
                	setCoinText(coinView1, coinId);
                    break;
                case 3:
                	setCoinText(coinView2, coinId);
                    break;
                case 4:
                	setCoinText(coinView3, coinId);
                    break;
                case 5:
                	setCoinText(coinView4, coinId);
                    break;
                case 6:
                	setCoinText(coinView5, coinId);
                    break;
				}
			}
		} catch(JSONException e) {
		}
	}
	
	
	/**
	 * 获得水果名称
	 * 
	 * @param fruitId
	 * @return
	 */
	public static String getFruitName(int fruitId) {
		// Ids 1 to 6 follow the same fruit order as setFruitBackground's first six cases (apple,
		// grape, orange, strawberry, pineapple, banana), so a mapSlotToFruit result can be passed
		// here directly. Any other id, including 0 for an empty slot, returns the empty string
		// rather than null.
		String fruitName = "";
		if(fruitId == 1) {
			fruitName="苹果";
		} else if(fruitId == 2) {
			fruitName="葡萄";
		} else if(fruitId == 3) {
			fruitName="橘子";
		} else if(fruitId == 4) {
			fruitName="草莓";
		} else if(fruitId == 5) {
			fruitName="菠萝";
		} else if(fruitId == 6) {
			fruitName="香蕉";
		}
		return fruitName;
	}
	
	/**
	 * 根据VIP等级设置图标(0~10)
	 * 
	 * @param vipView
	 * @param num
	 */
	public static void setVipBackground(ImageView vipView, int num) {
    	// VIP levels 0 to 10 each have their own drawable; a level outside that range leaves the
    	// current badge in place.
    	if(num == 0) {
    		vipView.setBackgroundResource(R.drawable.ivp_common_vip0);
    	} else if(num == 1) {
    		vipView.setBackgroundResource(R.drawable.ivp_common_vip1);
    	} else if(num == 2) {
    		vipView.setBackgroundResource(R.drawable.ivp_common_vip2);
    	} else if(num == 3) {
    		vipView.setBackgroundResource(R.drawable.ivp_common_vip3);
    	} else if(num == 4) {
    		vipView.setBackgroundResource(R.drawable.ivp_common_vip4);
    	} else if(num == 5) {
    		vipView.setBackgroundResource(R.drawable.ivp_common_vip5);
    	} else if(num == 6) {
    		vipView.setBackgroundResource(R.drawable.ivp_common_vip6);
    	} else if(num == 7) {
    		vipView.setBackgroundResource(R.drawable.ivp_common_vip7);
    	} else if(num == 8) {
    		vipView.setBackgroundResource(R.drawable.ivp_common_vip8);
    	} else if(num == 9) {
    		vipView.setBackgroundResource(R.drawable.ivp_common_vip9);
    	} else if(num == 10) {
    		vipView.setBackgroundResource(R.drawable.ivp_common_vip10);
    	}
	}
	
	/**
	 * 设置转轮背景
	 * 
	 * @param rollerView
	 * @param num
	 * @return
	 */
	public static ImageView setRollerBackground(ImageView rollerView, int num) {
		
		// Levels 0 to 60 each select the drawable with the matching suffix, so for example 37
		// shows roller_37; values outside that range set nothing.
		if(num == 0) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_0);
		} else if(num == 1) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_1);
		} else if(num == 2) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_2);
		} else if(num == 3) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_3);
		} else if(num == 4) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_4);
		} else if(num == 5) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_5);
		} else if(num == 6) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_6);
		} else if(num == 7) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_7);
		} else if(num == 8) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_8);
		} else if(num == 9) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_9);
		} else if(num == 10) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_10);
		} else if(num == 11) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_11);
		} else if(num == 12) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_12);
		} else if(num == 13) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_13);
		} else if(num == 14) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_14);
		} else if(num == 15) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_15);
		} else if(num == 16) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_16);
		} else if(num == 17) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_17);
		} else if(num == 18) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_18);
		} else if(num == 19) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_19);
		} else if(num == 20) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_20);
		} else if(num == 21) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_21);
		} else if(num == 22) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_22);
		} else if(num == 23) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_23);
		} else if(num == 24) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_24);
		} else if(num == 25) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_25);
		} else if(num == 26) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_26);
		} else if(num == 27) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_27);
		} else if(num == 28) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_28);
		} else if(num == 29) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_29);
		} else if(num == 30) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_30);
		} else if(num == 31) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_31);
		} else if(num == 32) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_32);
		} else if(num == 33) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_33);
		} else if(num == 34) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_34);
		} else if(num == 35) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_35);
		} else if(num == 36) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_36);
		} else if(num == 37) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_37);
		} else if(num == 38) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_38);
		} else if(num == 39) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_39);
		} else if(num == 40) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_40);
		} else if(num == 41) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_41);
		} else if(num == 42) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_42);
		} else if(num == 43) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_43);
		} else if(num == 44) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_44);
		} else if(num == 45) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_45);
		} else if(num == 46) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_46);
		} else if(num == 47) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_47);
		} else if(num == 48) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_48);
		} else if(num == 49) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_49);
		} else if(num == 50) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_50);
		} else if(num == 51) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_51);
		} else if(num == 52) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_52);
		} else if(num == 53) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_53);
		} else if(num == 54) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_54);
		} else if(num == 55) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_55);
		} else if(num == 56) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_56);
		} else if(num == 57) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_57);
		} else if(num == 58) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_58);
		} else if(num == 59) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_59);
		} else if(num == 60) {
			rollerView.setBackgroundResource(R.drawable.ivp_common_roller_60);
		}
		// The same view that was passed in is returned whether or not a drawable matched, so the
		// result can be chained but cannot show whether num was in range.
		return rollerView;
	}
	
}
