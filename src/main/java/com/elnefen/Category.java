package com.elnefen;

import java.util.ArrayList;

public class Category {
    enum categorySortCriteria {
        none, name, id;
    }

    int id = -1;
    String name = "";
    ArrayList<SubCategory> subCategories = new ArrayList<SubCategory>();

    /**
     * Check if compulsory fields by user are filled.
     *
     * @return true or false if the fields have been filled
     */
    boolean isCompulsoryFieldFilled() {
        if (name == null || name.length() == 0) {
            return false;
        }
        return true;
    }
}
