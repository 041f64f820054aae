// Stand-in for Minecraft's Inventory, written for this project: the 36 main slots, 4 armor slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));

    public int getContainerSize() {
        return 41;
    }

    // Slots 0 to 35 are the main ones, 36 to 39 the armor, and 40 the offhand.
    public ItemStack getItem(int slot) {
        return slot < 36 ? items.get(slot) : slot < 40 ? armor.get(slot - 36) : offhand.get(slot - 40);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < 36) items.set(slot, stack);
        else if (slot < 40) armor.set(slot - 36, stack);
        else offhand.set(slot - 40, stack);
    }

    public int countItem(Item item) {
        return Stream.of(items, armor, offhand).flatMap(List::stream).filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    // Tops up a stack of the same item, else fills the first empty slot; a full inventory takes nothing.
    public void add(ItemStack stack) {
        for (ItemStack held : items) {
            if (!held.isEmpty() && held.is(stack.getItem())) {
                // Grows past the stack limit, unlike Minecraft, which caps stacks and spreads the
                // rest.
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
