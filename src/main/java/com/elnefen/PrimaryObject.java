package com.elnefen;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Base of every stored object (closet elements, outfits, packings, outfit templates). The id stays
 * -1 until the object is persisted.
 */
public class PrimaryObject {

	int id = -1;
	String name = "";
	String description = "";
	int visibility = View.VISIBLE;
	boolean enabled = true;
	Bitmap image;
	Bitmap imageBack;

	/**
	 * Front picture, read from the database the first time it is asked for.
	 */
	Bitmap getImage(ElneFenApplication elneFenApplication) {
		if (image == null)
			elneFenApplication.getDataBaseImageToObject(this, imageTypes.front);
		return image;
	}

	/**
	 * Back picture, read from the database the first time it is asked for.
	 */
	Bitmap getImageBack(ElneFenApplication elneFenApplication) {
		if (imageBack == null)
			elneFenApplication.getDataBaseImageToObject(this, imageTypes.back);
		return imageBack;
	}

	void clearImages() {
		image = null;
		imageBack = null;
	}

	boolean isCompulsoryFieldFilled() {
		return name != null && name.length() != 0;
	}

	/**
	 * Copies the common fields into primaryObject; the id is not copied.
	 */
	void copy(PrimaryObject primaryObject, ElneFenApplication elneFenApplication) {
		primaryObject.name = this.name;
		primaryObject.description = this.description;
		primaryObject.visibility = this.visibility;
		primaryObject.enabled = this.enabled;
		primaryObject.image = getImage(elneFenApplication);
		primaryObject.imageBack = getImageBack(elneFenApplication);
	}
}
