/*
 * Plain public fields filled by PlanCatalog; type keys the saved held state, and productId is
 * matched against billing SKUs.
 */
package core.app.plans.model;

/**
 * One plan of the shipped catalog. The description holds an "@" where the name goes.
 */
public class PlanItem {
    public String title;
    public String name;
    public String type;
    public String productId;
    public String buttonText;
    public String description;
    public String details;
}
