/*
 * Flattens an AppProgram's purchase options into one list of name and display-price items. The
 * list is built once, in the constructor. Entries appear in a fixed order: bundle purchases first,
 * then category purchases, then program purchases. Later changes to the program are not reflected,
 * and setItemList replaces the list wholesale.
 */
package com.garlavo.etn.bean;

import com.garlavo.services.bean.NLSBundlePurchase;
import com.garlavo.services.bean.NLSProgramPurchase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WrapProgram implements Serializable {


    private AppProgram program;

    private List<WrapProgramItem> itemList;


    public WrapProgram(AppProgram program) {
        this.program = program;
        // The list is built eagerly. A null program, or a null purchase list from it, makes the
        // constructor throw NullPointerException.
        dealProgram();
    }

    private void dealProgram() {

        itemList = new ArrayList<WrapProgramItem>();

        List<NLSBundlePurchase> bundleList = program.getBundlePurchases();
        for (NLSBundlePurchase purchase : bundleList) {
            WrapProgramItem item = new WrapProgramItem();
            item.setName(purchase.getName());
            // Bundle prices are read from the purchase itself. Category and program purchases get
            // their price through getProduct().
            item.setPrice(purchase.getPrice().getDisplay());
            itemList.add(item);

        }

        List<NLSProgramPurchase> categoryPurchases = program.getCategoryPurchases();
        for (NLSProgramPurchase purchase : categoryPurchases) {
            WrapProgramItem item = new WrapProgramItem();
            item.setName(purchase.getName());
            item.setPrice(purchase.getProduct().getPrice().getDisplay());
            itemList.add(item);
        }


        List<NLSProgramPurchase> programPurchasesList = program.getProgramPurchases();
        for (NLSProgramPurchase purchase : programPurchasesList) {
            WrapProgramItem item = new WrapProgramItem();
            item.setName(purchase.getName());
            item.setPrice(purchase.getProduct().getPrice().getDisplay());
            itemList.add(item);
        }

    }

    public List<WrapProgramItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<WrapProgramItem> itemList) {
        this.itemList = itemList;
    }
}
