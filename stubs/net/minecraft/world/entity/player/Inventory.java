// Stand-in for Minecraft's Inventory, written for this project: the 36 main slots.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));

    public int countItem(Item item) {
        return items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    // Tops up a stack of the same item, else fills the first empty slot; a full inventory takes nothing.
    public void add(ItemStack stack) {
        for (ItemStack held : items) {
            if (!held.isEmpty() && held.is(stack.getItem())) {
                held.grow(stack.getCount());
                return;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack);
                return;
            }
        }
    }
}
