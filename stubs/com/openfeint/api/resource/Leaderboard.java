// Stand-in for the OpenFeint leaderboard service, which can't be had here: a leaderboard is its id.
package com.openfeint.api.resource;

public class Leaderboard {
    public final String id;

    public Leaderboard(String id) {
        this.id = id;
    }
}
