/*
 * Holds a sound entry: a name and an int id that never change, plus two mutable flags, play and
 * choose. The two flags are set separately, so an entry can be playing without being chosen, or
 * the other way round.
 */
package com.zalrarex.applemessenger.pro.item;

public class ItemSound {
    private String name;

    private int id;

    private boolean play;

    private boolean choose;

    public ItemSound(String name, int id, boolean play, boolean choose) {
        this.name = name;
        this.id = id;
        this.play = play;
        this.choose = choose;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isPlay() {
        return play;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
