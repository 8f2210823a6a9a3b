package com.elrara.libs.kvstorage;

//store strategy
public class StorageStrategy {
    /**
     * -1 is the default and is kept as its own setting.
     */
    private int _capacity = -1;
    private int _lruThreshold = 10;

    public StorageStrategy(){
    }

    // -1 is kept as is, any other non-positive capacity becomes 0
    public StorageStrategy setCapacity(int capacity){
        // For example, setCapacity(-5) gives 0 and setCapacity(-1) stays -1.
        _capacity = (-1 != capacity && capacity <= 0) ? 0 : capacity;
        return this;
    }

    public int getCapacity(){
        return _capacity;
    }

    public int getLruThreshold() {
        return _lruThreshold;
    }

    // lruThreshold <1 , set as 1
    public StorageStrategy setLruThreshold(int lruThreshold) {
        _lruThreshold = lruThreshold < 1 ? 1 : lruThreshold;
        return this;
    }

}
