/*
 * Holds the image view of one history try-on item.
 */
package com.app.choumei.hairstyle;

import com.app.choumei.hairstyle.common.MyImageView;

class HistoryTryViewHolder {
	public MyImageView image;
}
