/*
 * Supplies the four names (contract, loan bill, draw action, repay action) that the message
 * templates of AbstractBizResource fill in, with one nested subclass per business. A caller passes
 * the bill's data source to getBizResource and then calls the message getters on the result. Each
 * getter loads its template and each name through ResManager under the tmc-cfm-common project at
 * the time of the call. The shown subclasses hold no fields, so getBizResource returns a new
 * instance on every call.
 */
package kd.tmc.cfm.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * Picks the message resource by the bill's data source (datasource): internal finance (ifm),
 * investment (invest) and bond (bond) have their own wording; financing (cfm), an empty or any
 * other source use the financing wording.
 */
public class BizResourceFactory {

    private static final String PROJECT = "tmc-cfm-common";

    /**
     * Matching uses equals on exact literals, so null, an empty string or a differently cased
     * value such as "IFM" falls through to the financing wording.
     */
    public AbstractBizResource getBizResource(String dataSource) {
        if ("ifm".equals(dataSource)) {
            return new IfmBizResource();
        }
        if ("invest".equals(dataSource)) {
            return new InvestBizResource();
        }
        if ("bond".equals(dataSource)) {
            return new BondBizResource();
        }
        return new CfmBizResource();
    }

    /**
     * Loads one name under its key in this project; all four subclasses share it.
     */
    private static String text(String text, String key) {
        return ResManager.loadKDString(text, key, PROJECT, new Object[0]);
    }

    /** 融资：借款合同、提款单。 */
    private static final class CfmBizResource extends AbstractBizResource {
        @Override
        protected String getContractName() {
            return text("借款合同", "BizResourceFactory_0");
        }

        @Override
        protected String getLoanBillName() {
            return text("提款单", "BizResourceFactory_1");
        }

        @Override
        protected String getDrawName() {
            return text("提款", "BizResourceFactory_2");
        }

        @Override
        protected String getRepayName() {
            return text("还款", "BizResourceFactory_3");
        }
    }

    /** 内部金融：贷款合同、放款单。 */
    private static final class IfmBizResource extends AbstractBizResource {
        @Override
        protected String getContractName() {
            return text("贷款合同", "BizResourceFactory_4");
        }

        @Override
        protected String getLoanBillName() {
            return text("放款单", "BizResourceFactory_5");
        }

        @Override
        protected String getDrawName() {
            return text("放款", "BizResourceFactory_6");
        }

        @Override
        protected String getRepayName() {
            return text("收款", "BizResourceFactory_7");
        }
    }

    /** 投资：投资合同、投资放款单。 */
    private static final class InvestBizResource extends AbstractBizResource {
        @Override
        protected String getContractName() {
            return text("投资合同", "BizResourceFactory_8");
        }

        @Override
        protected String getLoanBillName() {
            return text("投资放款单", "BizResourceFactory_9");
        }

        /**
         * Investment reuses the internal finance keys BizResourceFactory_6 and
         * BizResourceFactory_7 for the draw and repay names, so changing those texts changes the
         * messages of both businesses.
         */
        @Override
        protected String getDrawName() {
            return text("放款", "BizResourceFactory_6");
        }

        @Override
        protected String getRepayName() {
            return text("收款", "BizResourceFactory_7");
        }
    }

    /** 债券：债券发行计划、债券发行单。 */
    private static final class BondBizResource extends AbstractBizResource {
        @Override
        protected String getContractName() {
            return text("债券发行计划", "BizResourceFactory_10");
        }

        @Override
        protected String getLoanBillName() {
            return text("债券发行单", "BizResourceFactory_11");
        }

        /**
         * With 发行 as the draw name, templates such as the not-drawn-amount message read in terms
         * of issuing.
         */
        @Override
        protected String getDrawName() {
            return text("发行", "BizResourceFactory_12");
        }

        @Override
        protected String getRepayName() {
            return text("兑付", "BizResourceFactory_13");
        }
    }
}
