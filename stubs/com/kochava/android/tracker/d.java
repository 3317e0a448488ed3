// Stand-in for the Kochava tracker SDK's event parameters (class com.kochava.android.tracker.d as
// the app names it): an event of one type with a price and a name, handed to the Kochava manager.
// The Kochava attribution service and its SDK are not served here.
package com.kochava.android.tracker;

public class d {

    private final e type;
    private float price;
    private String name;

    public d(e type) {
        this.type = type;
    }

    /**
     * Sets the price.
     */
    public void a(float price) {
        this.price = price;
    }

    /**
     * Sets the name.
     */
    public void a(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return type + " name=" + name + " price=" + price;
    }
}
