/*
 * Builds the category and purity part of a query string from five stored flags, which the filter
 * checkboxes write under the same keys and defaults.
 */
package in.callator.api;

import in.callator.toolbox.AppController;

public class ApiBuilder {
    public static String getCategoryAndPurity(){
        String categoryAndPurity = "";

        boolean ske = AppController.getInstance().getTinyDb().getBoolean("ske",false);
        boolean sfw = AppController.getInstance().getTinyDb().getBoolean("sfw",true);
        boolean gen = AppController.getInstance().getTinyDb().getBoolean("gen",true);
        boolean ani = AppController.getInstance().getTinyDb().getBoolean("ani",false);
        boolean peo = AppController.getInstance().getTinyDb().getBoolean("peo",false);

        // Category digits follow gen, ani, peo; gen and peo set with ani clear gives
        // categories=101.
        if(gen && ani && peo)
            categoryAndPurity = "categories=111";
        if(gen && !ani && !peo)
            categoryAndPurity = "categories=100";
        if(!gen && ani && !peo)
            categoryAndPurity = "categories=010";
        if(!gen && !ani && peo)
            categoryAndPurity = "categories=001";
        if(gen && ani && !peo)
            categoryAndPurity = "categories=110";
        if(gen && !ani && peo)
            categoryAndPurity = "categories=101";
        if(!gen && ani && peo)
            categoryAndPurity = "categories=011";
        // No flag set falls back to the all-set string, so the eight cases always yield a category
        // part.
        if(!gen && !ani && !peo)
            categoryAndPurity = "categories=111";

        // Purity digits follow sfw then ske with a trailing 0; exactly one branch appends.
        if(sfw && !ske)
            categoryAndPurity += "&purity=100";
        if(sfw && ske)
            categoryAndPurity += "&purity=110";
        if(!sfw && ske)
            categoryAndPurity += "&purity=010";
        if(!sfw && !ske)
            categoryAndPurity += "&purity=110";

        return categoryAndPurity;
    }
}
