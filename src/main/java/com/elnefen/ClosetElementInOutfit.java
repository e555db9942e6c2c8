/*
 * Pairs a closet element with an outfit slot's category and subcategory numbers, and turns those
 * numbers into a drawable resource id for a placeholder image. clone builds a new instance around
 * the same ClosetElement, copies both numbers, then passes the clone to the base class's copy.
 * getTemplateImageResource picks a name suffix from fixed lookup arrays and asks the application's
 * resources for it. Outside the woman department it first tries a "_m" variant, and it falls back
 * to R.drawable._none when no name resolves.
 */
package com.elnefen;

import com.elnefen.lite.R;

public class ClosetElementInOutfit extends BasicClosetElementInOutfit {

	/**
	 * Used as an index into categoryImages and into DataManagerHelper.elementCategory.values(); 0
	 * or any value past the array keeps the "_none" suffix.
	 */
	int		category;
	int		subCategory;

	ClosetElement	closetElement;

	public ClosetElementInOutfit(ClosetElement closetElement) {
		super();
		this.closetElement = closetElement;
	}

	@Override
	protected ClosetElementInOutfit clone() {
		ClosetElementInOutfit	clonedClosetElementInOutfit;

		clonedClosetElementInOutfit = new ClosetElementInOutfit(closetElement);

		clonedClosetElementInOutfit.category = category;
		clonedClosetElementInOutfit.subCategory = subCategory;

		super.copy(clonedClosetElementInOutfit);

		return clonedClosetElementInOutfit;
	}
	
	int getTemplateImageResource(ElneFenApplication elneFenApplication) {
		String	idImageTemplate;
		String[]	categoryImages = {"_none", "_dress", "_necklace", "_shoes", "_sunglasses", "_makeup"};
		String[]	clothesImages = {"_none", "_dress", "_top", "_vest", "_shirt", "_sweater", "_coat", "_jacket", "_waistcoat", "_skirt", "_trousers", "_jeans", "_underwear", "_swimsuit", "_sock", "_none"};
		String[]	jewelleryImages = {"_none", "_ring", "_necklace", "_earring", "_bracelet", "_none"};
		String[]	shoeImages = {"_none", "_sandals", "_shoes", "_boots", "_sport", "_thongs", "_none"};
		String[]	complementImages = {"_none", "_sunglasses", "_belt", "_umbrella", "_bag", "_wallet", "_handbag", "_dressingcase", "_handkerchief", "_hat", "_cap", "_scarf", "_gloves", "_tie", "_watch", "_none"};
		int resourceId;
		
		idImageTemplate = "_none";
		
		// Index 0 and out-of-range values keep "_none". For example, category 3 first yields
		// "_shoes", and the switch below may then replace it with a subcategory suffix.
		if ((category > 0) && (category < categoryImages.length)) {
			idImageTemplate = categoryImages[category];

			// The category value is read as an enum ordinal, so the order of categoryImages has to
			// follow the enum's declaration order. Categories not listed in the switch keep their
			// category suffix.
			switch (DataManagerHelper.elementCategory.values()[category]) {
				case clothes:
					if ((subCategory > 0) && (subCategory < clothesImages.length)) {
						idImageTemplate = clothesImages[subCategory];
					}
					break;

				case jewellery:
					if ((subCategory > 0) && (subCategory < jewelleryImages.length)) {
						idImageTemplate = jewelleryImages[subCategory];
					}
					break;

				case shoe:
					// For example, subCategory 3 gives "_boots". The trailing "_none" in each
					// array means its last valid index also yields the placeholder.
					if ((subCategory > 0) && (subCategory < shoeImages.length)) {
						idImageTemplate = shoeImages[subCategory];
					}
					break;

				case complement:
					if ((subCategory > 0) && (subCategory < complementImages.length)) {
						idImageTemplate = complementImages[subCategory];
					}
					break;

				default:
					break;
			}
		}
		
		// outside the woman department prefer the men's variant of the image, if there is one
		if (elneFenApplication.department != departmentType.woman) {
			// getIdentifier returns 0 when no drawable has that name, which is the signal to fall
			// back. For example, "_shoes" is first tried as "_shoes_m".
			resourceId = elneFenApplication.getResources().getIdentifier(idImageTemplate + "_m", "drawable", elneFenApplication.getPackageName());
			if (resourceId != 0) {
				return resourceId;
			}
		}

		resourceId = elneFenApplication.getResources().getIdentifier(idImageTemplate, "drawable", elneFenApplication.getPackageName());
		if (resourceId == 0) {
			// Guarantees a usable id, so callers never receive 0.
			resourceId = R.drawable._none;
		}

		return resourceId;
	}

}
