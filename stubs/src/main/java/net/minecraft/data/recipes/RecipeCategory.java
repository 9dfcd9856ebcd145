// Stand-in for Minecraft's RecipeCategory (host): the recipe book folder and crafting book category.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    BUILDING_BLOCKS("building_blocks", "building"),
    DECORATIONS("decorations", "misc"),
    FOOD("food", "misc"),
    MISC("misc", "misc");

    private final String folderName;
    private final String craftingBookCategory;

    RecipeCategory(String folderName, String craftingBookCategory) {
        this.folderName = folderName;
        this.craftingBookCategory = craftingBookCategory;
    }

    public String getFolderName() {
        return folderName;
    }

    public String craftingBookCategory() {
        return craftingBookCategory;
    }
}
