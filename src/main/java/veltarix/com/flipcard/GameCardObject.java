package veltarix.com.flipcard;

import android.content.Context;

/**
 * One card of a level: the id that pairs match on and the picture it shows when open. Both tiles
 * of a pair hold the same instance.
 */
public class GameCardObject {
    private int id;
    private int image;

    GameCardObject(Context context, int id, int image) {
        this.id = id;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public int getImage() {
        return image;
    }
}
