/*
 * Plain data holders shared across the app: each nested class is a bag of public fields with no
 * behavior, filled and read by the activities and list adapters. Every field outside Cart is a
 * String, so prices, counts and quantities travel as text and are converted only where shown, such
 * as the price formatting in ProductListAdapter.
 */
package app.Item;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public interface ItemEx {
	static class OrderList {
		public String oid;
		public String buy_date;
		public String o_subject;
		public String idx;
		public String pay_amount;
		public String detail_url;
	}
	
	static class Notice {
		public String pop_code;
		public String pop_content;
	}
	
	static class Category {
		public String c_code;
		public String c_name;
		public String c_img;
	}
	
	static class Product {
		public String idx;
		public String c_code;
		public String g_code;
		public String g_name;
		public String g_price;
		public String g_img;
		public String g_cnt;
		/**
		 * Text quantity that Cart writes back to CartData under the matching g_code when an edit
		 * is completed.
		 */
		public String quantity;
	}
	
	static class Cart {
		public TextView mItemPrice;
		public Button mRemove; // 삭제버튼
		public TextView mTQuantity;
		public EditText mEQuantity;
		public TextView mPrice;
		public String mProductPrice; // 상품원가
	}
	
	static class Gettranc {
		public String tranc_price;
		public String tranc_if;
	}
	
	static class Member {
		public String mb_name;
		public String mb_nick;
		public String mb_hp;
		public String mb_tel;
		public String mb_zip1;
		public String mb_zip2;
		public String mb_addr1;
		public String mb_addr2;
	}
	
	static class ProductInfo {
		public String idx;
		public String g_code;
		public String g_cnt;
		public String g_name;
		public String g_price;
		public String g_img;
		public String g_info;
		public String g_tag;
		public String g_tagimg;
	}
}
