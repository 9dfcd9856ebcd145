// Stand-in for Minecraft's RecipeCategory (host): the recipe book folder and crafting book category.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    DECORATIONS("decorations", "misc");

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
