/*
 * Portfolio callbacks: a boolean add signal and deletion of a PortfolioModel.
 */
package com.tordabex.sandbox.callbacks;

import com.caltevan.models.PortfolioModel;

public interface PortfolioDeleteInterface {

    void onAddNewPortfolio(boolean isAdd);

    void onDeletePortfolio(PortfolioModel portfolio);
}
